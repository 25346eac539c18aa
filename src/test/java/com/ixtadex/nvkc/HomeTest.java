package com.ixtadex.nvkc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;

import com.ixtadex.nvkc.activities.TabActivity;
import com.ixtadex.nvkc.controllers.SharedPreferencesController;
import com.ixtadex.nvkc.fragments.ConsultDialogFragment;
import com.ixtadex.nvkc.fragments.HomeFragment;
import com.ixtadex.nvkc.fragments.LabDialogFragment;
import com.ixtadex.nvkc.fragments.MalfunctionFragment;
import com.ixtadex.nvkc.fragments.NewsFragment;
import com.ixtadex.nvkc.fragments.ProvisionFragment;
import com.ixtadex.nvkc.host.AndroidHost;
import com.ixtadex.nvkc.main.R;
import com.ixtadex.nvkc.stub.LabWebService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    LabWebService server;

    @Before
    public void setUp() {
        server = LabWebService.start(8089, Paths.get("src/test/resources/labtest.json"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private TabActivity startAlsMedewerker() {
        SharedPreferencesController.setLoggedin("a.devries@ziekenhuis.nl");
        SharedPreferencesController.setDisclaimerAccepted(true);
        return (TabActivity) AndroidHost.start();
    }

    private Fragment klik(Activity tabs, int id) {
        tabs.findViewById(id).performClick();
        AndroidHost.settle();
        return tabs.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private void terug(Activity tabs) {
        tabs.onBackPressed();
        AndroidHost.settle();
    }

    @Test
    public void snelkoppelingenOpenenHunSchermEnDialogen() {
        TabActivity tabs = startAlsMedewerker();
        assertTrue(tabs.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeFragment);

        assertTrue(klik(tabs, R.id.homeReferentiesButton) instanceof ProvisionFragment);
        terug(tabs);
        assertTrue(klik(tabs, R.id.homeMeldingenButton) instanceof NewsFragment);
        terug(tabs);
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.homeStoringenButton).getVisibility());
        assertEquals("1", ((android.widget.TextView) tabs.findViewById(R.id.homeStoringenCounter)).getText().toString());
        assertTrue(klik(tabs, R.id.homeStoringenButton) instanceof MalfunctionFragment);
        terug(tabs);

        klik(tabs, R.id.homeLabButton);
        assertTrue(tabs.getFragmentManager().findFragmentByTag("LabDialogFragment") instanceof LabDialogFragment);
        ((LabDialogFragment) tabs.getFragmentManager().findFragmentByTag("LabDialogFragment")).dismiss();
        AndroidHost.settle();
        klik(tabs, R.id.homeConsultButton);
        assertTrue(tabs.getFragmentManager().findFragmentByTag("ConsultDialogFragment") instanceof ConsultDialogFragment);
        ((ConsultDialogFragment) tabs.getFragmentManager().findFragmentByTag("ConsultDialogFragment")).dismiss();
        AndroidHost.settle();
        klik(tabs, R.id.homeAchterwachtButton);
        assertNotNull(tabs.getFragmentManager().findFragmentByTag("ConsultDialogFragment"));
    }

    @Test
    public void patientZietGeenBelrijEnGeenStoringen() {
        SharedPreferencesController.setLoggedinPatient();
        SharedPreferencesController.setDisclaimerAccepted(true);
        SharedPreferencesController.setLocatie("centrum");
        TabActivity tabs = (TabActivity) AndroidHost.start();

        assertEquals(View.GONE, tabs.findViewById(R.id.callRow).getVisibility());
        assertEquals(View.GONE, tabs.findViewById(R.id.homeStoringenButton).getVisibility());
        tabs.findViewById(R.id.homeConsultButton).performClick();
        AndroidHost.settle();
        assertNull(tabs.getFragmentManager().findFragmentByTag("ConsultDialogFragment"));
    }
}
