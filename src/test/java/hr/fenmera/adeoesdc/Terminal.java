package hr.fenmera.adeoesdc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ciontek.ciontekposservice.CiontekPosService;
import com.ciontek.ciontekposservice.ICiontekPosService;
import com.payten.service.PaytenEcrService;

import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * The terminal that the device is, for the tests and the start: Build's brand and model, given as
 * "brand/model" ("SUNMI/V2_PRO") as AndroidUtil compares them, and the card reader services of
 * the terminal itself that its driver binds (Castles: the Payten ECR service) or looks up
 * (Ciontek: "posmanager"). The app picks its card driver as it starts, so the terminal is chosen
 * before that.
 */
final class Terminal {

    private Terminal() {
    }

    static void choose(Application app, String terminal) {
        String brand = terminal.substring(0, terminal.indexOf('/'));
        ShadowBuild.setBrand(brand);
        ShadowBuild.setModel(terminal.substring(terminal.indexOf('/') + 1));
        if (brand.equals("Castles")) {
            Intent ecr = new Intent().setClassName("com.payten.service", "com.payten.service.PaytenEcrService");
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(ecr, ecr.getComponent(), new PaytenEcrService());
        } else if (brand.equals("Ciontek")) {
            ShadowServiceManager.addBinderService("posmanager", ICiontekPosService.class, new CiontekPosService());
        }
    }
}
