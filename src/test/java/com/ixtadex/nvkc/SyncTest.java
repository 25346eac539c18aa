package com.ixtadex.nvkc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.ixtadex.nvkc.activities.TabActivity;
import com.ixtadex.nvkc.controllers.SharedPreferencesController;
import com.ixtadex.nvkc.host.AndroidHost;
import com.ixtadex.nvkc.managers.DbHelper;
import com.ixtadex.nvkc.managers.LabgidsApplication;
import com.ixtadex.nvkc.stub.LabWebService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    LabWebService server;

    @Before
    public void setUp() {
        server = LabWebService.start(8089, Paths.get("src/test/resources/labtest.json"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void syncVultDeDatabaseEnOpentDeTabs() {
        SharedPreferencesController.setLoggedin("a.devries@ziekenhuis.nl");
        SharedPreferencesController.setDisclaimerAccepted(true);

        assertTrue(AndroidHost.start() instanceof TabActivity);

        SQLiteDatabase db = new DbHelper(LabgidsApplication.getContext()).getReadableDatabase();
        assertTrue(DatabaseUtils.queryNumEntries(db, DbHelper.TABLE_PROVISION) > 0);
        assertTrue(DatabaseUtils.queryNumEntries(db, DbHelper.TABLE_CONTACT) > 0);
        assertTrue(DatabaseUtils.queryNumEntries(db, DbHelper.TABLE_MALFUNCTION) > 0);
        assertEquals("centrum", SharedPreferencesController.getLocatie());
    }
}
