/*
 * Tests factory reset protection. Launch is expected to publish whether the reset is untrusted,
 * both in a system property and in SetupData, and a Google setup step with no network is expected
 * to step back. The other two tests check the FRP unlock request and response parcels: fields
 * written in the safe-parcel layout read back unchanged after a round trip, and malformed parcels
 * are refused with SafeParcelReader.ParseException. The request helper builds parcels as
 * SafeParcelWriter lays out an object, and the broken-parcel cases then overwrite single ints at
 * fixed offsets.
 */
package com.android.LGSetupWizard.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.os.Parcel;
import android.os.SystemProperties;
import android.provider.Settings;

import com.android.LGSetupWizard.Device;
import com.android.LGSetupWizard.WizardTest;
import com.android.LGSetupWizard.data.SetupData;
import com.google.android.gms.auth.frp.UnlockFactoryResetProtectionRequest;
import com.google.android.gms.auth.frp.UnlockFactoryResetProtectionResponse;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class FrpTest extends WizardTest {

    @Test
    public void frpStatusFollowsTheDeviceStateAndGoogleSetupFollowsIt() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);  // the background query runs at once
        Device.launch();
        // With secure_frp_mode unset, launch is expected to mark the reset as trusted.
        assertEquals("0", SystemProperties.get("sys.lgsetupwizard.frp_untrusted"));
        assertFalse(SetupData.getInstance().getFrpRequired());

        // Setting secure_frp_mode to 1 and launching again is expected to turn on both the
        // property and the SetupData flag.
        Settings.Global.putInt(Device.app().getContentResolver(), "secure_frp_mode", 1);
        Device.launch();
        assertEquals("1", SystemProperties.get("sys.lgsetupwizard.frp_untrusted"));
        assertTrue(SetupData.getInstance().getFrpRequired());

        // An untrusted reset without a network does not go on to Google setup.
        Google.install();
        // With both networks off, the GOOGLE_SUW step is expected to lead back rather than on.
        Device.networks(false, false);
        Device.start(new Intent(Device.WIZARD + "GOOGLE_SUW"));
        Intent next;
        // WELCOME steps started on the way are skipped, and the first other step must be BACK.
        do {
            next = Device.nextStarted();
        } while (next.getAction().endsWith("WELCOME"));
        assertEquals(Device.WIZARD + "BACK", next.getAction());
    }

    /** An object as the safe-parcel writer lays it out: version 1 and the strings given. */
    private static Parcel request(String... fields) {
        Parcel parcel = Parcel.obtain();
        // The header marks where the object's size goes, and finishObjectHeader fills it in after
        // the fields; request("a", "b") writes version 1 at id 1, "a" at id 2 and "b" at id 3.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, 1);
        for (int i = 0; i < fields.length; i++) {
            SafeParcelWriter.writeString(parcel, i + 2, fields[i], false);
        }
        SafeParcelWriter.finishObjectHeader(parcel, header);
        // Rewound so that a reader starts at the object header.
        parcel.setDataPosition(0);
        return parcel;
    }

    /**
     * Writes the object to a fresh parcel and reads it back with the given creator, which shows
     * that writeToParcel and the creator agree on the layout; the cast is unchecked, so the
     * caller's expected type decides T.
     */
    private static <T> T readBack(android.os.Parcelable object, android.os.Parcelable.Creator<?> creator) {
        Parcel parcel = Parcel.obtain();
        object.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        @SuppressWarnings("unchecked")
        T read = (T) creator.createFromParcel(parcel);
        return read;
    }

    @Test
    public void unlockParcelsReadBackTheirFields() {
        // readRequest decodes the hand-built parcel, and readBack then round-trips the result
        // through the class's own writer and reader.
        UnlockFactoryResetProtectionRequest sent = UnlockFactoryResetProtectionRequest.CREATOR
                .readRequest(request("owner@gmail.com", "secret", "com.google"));
        UnlockFactoryResetProtectionRequest read = readBack(sent, UnlockFactoryResetProtectionRequest.CREATOR);
        assertEquals("owner@gmail.com", read.username);
        assertEquals("secret", read.password);
        assertEquals("com.google", read.accountType);

        // The response is built the same way by hand, with version 1 at id 1 and status 7 at id 2.
        Parcel parcel = Parcel.obtain();
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, 1);
        SafeParcelWriter.writeInt(parcel, 2, 7);
        SafeParcelWriter.finishObjectHeader(parcel, header);
        parcel.setDataPosition(0);
        UnlockFactoryResetProtectionResponse response = readBack(
                UnlockFactoryResetProtectionResponse.CREATOR.readResponse(parcel),
                UnlockFactoryResetProtectionResponse.CREATOR);
        assertEquals(7, response.status);
    }

    @Test
    public void readerRefusesBrokenParcels() {
        Parcel shortened = request("owner@gmail.com", "secret", "com.google");
        // Offset 4 holds the object's size word, and offset 8 holds the header of the first field,
        // the version.
        shortened.setDataPosition(4);
        // The real size is dataSize minus the 8 header bytes, so declaring 4 fewer cuts 4 bytes
        // off the last string.
        shortened.writeInt(shortened.dataSize() - 8 - 4);       // the last field runs past the end
        Parcel tooLong = request("owner@gmail.com");
        tooLong.setDataPosition(4);
        tooLong.writeInt(tooLong.dataSize());                   // declared past the parcel
        Parcel wrongSize = request();
        wrongSize.setDataPosition(8);
        // The low half holds the field id, 1, and the high half the size, 2, where an int written
        // by writeInt is 4 bytes.
        wrongSize.writeInt(1 | (2 << 16));                      // version field of 2 bytes
        // A bare int with no object header around it.
        Parcel notAnObject = Parcel.obtain();
        notAnObject.writeInt(1);
        for (Parcel parcel : new Parcel[] {shortened, tooLong, wrongSize, notAnObject}) {
            parcel.setDataPosition(0);
            // Each of the four must throw ParseException; returning normally fails the test, and
            // any other exception type propagates out of it.
            try {
                UnlockFactoryResetProtectionRequest.CREATOR.createFromParcel(parcel);
                fail("read a broken parcel");
            } catch (SafeParcelReader.ParseException expected) {
                // refused by the reader
            }
        }
    }
}
