/*
 * Checks every XML flow file in the setup_action assets. Each SetupAction step's intent action
 * must resolve to an activity in the app's own package, the step named exit must use the FINISH
 * action, and every result element must carry an integer condition and name a step of the same
 * file. Step names and actions are read verbatim, so stray whitespace fails the test.
 */
package com.android.LGSetupWizard.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.android.LGSetupWizard.Device;
import com.android.LGSetupWizard.WizardTest;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class FlowFilesTest extends WizardTest {

    /** Every shipped flow: each result names a step, each step opens an activity here, an exit. */
    @Test
    public void everyFlowFileIsComplete() throws Exception {
        String[] files = Device.app().getAssets().list("setup_action");
        // More than one file is required, so an empty asset folder cannot pass without checking
        // anything.
        assertTrue(files.length > 1);
        for (String file : files) {
            Document doc;
            try (InputStream in = Device.app().getAssets().open("setup_action/" + file)) {
                doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            }
            Map<String, String> steps = new HashMap<>();
            NodeList actions = doc.getElementsByTagName("SetupAction");
            for (int i = 0; i < actions.getLength(); i++) {
                Element step = (Element) actions.item(i);
                String name = text(step, "name");
                String action = text(step, "intentaction");
                // All steps are collected before any result is checked, so a result may name a
                // step declared after it.
                steps.put(name, action);
                ResolveInfo info = Device.app().getPackageManager()
                        .resolveActivity(new Intent(action), 0);
                assertTrue(file + ": " + name + " opens nothing", info != null
                        && Device.app().getPackageName().equals(info.activityInfo.packageName));
            }
            assertEquals(file, "com.android.LGSetupWizard.FINISH", steps.get("exit"));
            NodeList results = doc.getElementsByTagName("result");
            assertTrue(file, results.getLength() > 0);
            for (int i = 0; i < results.getLength(); i++) {
                Element result = (Element) results.item(i);
                // The parsed value is discarded; a condition that is not an integer fails by
                // throwing NumberFormatException.
                Integer.parseInt(result.getAttribute("condition"));
                assertTrue(file + ": no step " + result.getTextContent(),
                        steps.containsKey(result.getTextContent()));
            }
        }
    }

    /**
     * Reads the first element with the given tag; a step without it ends in a
     * NullPointerException, and leading or trailing whitespace fails the assertion.
     */
    private static String text(Element step, String tag) {
        String value = step.getElementsByTagName(tag).item(0).getTextContent();
        assertEquals("read verbatim", value.trim(), value);
        return value;
    }
}
