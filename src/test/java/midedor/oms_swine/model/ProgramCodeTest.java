/*
 * Checks the string round trip of the ProgramCode enum that the menu-to-screen mapping depends on:
 * each constant parsed from its own toString comes back as itself. Root and Noti are the
 * exceptions: "ROOT" parses to Root although Root prints as "", and unknown or lower-case codes
 * fall back to Noti, so lookup is case-sensitive.
 */
package midedor.oms_swine.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The menu → screen mapping of the menu job stands on these codes. */
public class ProgramCodeTest {

    @Test
    public void everyProgramWithACodeParsesBackFromIt() throws Exception {
        for (ProgramCode code : ProgramCode.values()) {
            if (code == ProgramCode.Root || code == ProgramCode.Noti) {
                continue;
            }
            assertEquals(code, ProgramCode.forValue(code.toString()));
        }
    }

    @Test
    public void rootAndUnknownCodes() throws Exception {
        assertEquals(ProgramCode.Root, ProgramCode.forValue("ROOT"));
        assertEquals("", ProgramCode.Root.toString());
        assertEquals(ProgramCode.Noti, ProgramCode.forValue("FDEDMM9999"));
        assertEquals(ProgramCode.Noti, ProgramCode.forValue("fdedmm0100"));
    }
}
