package hr.fenmera.adeoesdc;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;

import hr.fenmera.adeoesdc.bl.drivers.CiontekPSAMDriver;
import hr.fenmera.adeoesdc.bl.drivers.PaytenAposAidlDriver;
import hr.fenmera.adeoesdc.bl.drivers.SunmiP2PROPSAMDriver;
import hr.fenmera.adeoesdc.bl.drivers.SunmiV2PROPSAMDriver;
import hr.fenmera.adeoesdc.bl.drivers.ZCSPSAMDriver;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInKeys;

/**
 * The terminals' own card readers, one terminal for each driver path: started as that terminal,
 * the app picks its driver, the card takes the PIN through it (the device's READY stage) and signs
 * an invoice.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class TerminalTest {

    /**
     * "{0}" names each run after its terminal string.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> terminals() {
        return Arrays.asList(new Object[][]{
                {"ZCS/Z100", ZCSPSAMDriver.class},
                {"SUNMI/V2_PRO", SunmiV2PROPSAMDriver.class},
                {"SUNMI/P2_PRO", SunmiP2PROPSAMDriver.class},
                {"Castles/Saturn1000F2", PaytenAposAidlDriver.class},
                {"Ciontek/CS20", CiontekPSAMDriver.class}});
    }

    @Rule
    public final ActivatedDevice device;
    private final Class<?> driver;

    public TerminalTest(String terminal, Class<?> driver) {
        device = new ActivatedDevice(ActivatedDevice.Stage.READY, terminal);
        this.driver = driver;
    }

    @Test
    public void invoiceIsSignedThroughTheTerminalsReader() throws Exception {
        // Read by reflection and compared by exact class, so a subclass of the expected driver
        // fails.
        assertEquals(driver, ReflectionHelpers.getField(device.app, "scDriver").getClass());
        JsonObject invoice = InvoiceTest.invoice("POS1+1", InvoiceTest.SALE);
        assertEquals(StandInKeys.UID, invoice.get("signedBy").getAsString());
    }
}
