package com.lorvilio.dguard_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.lorvilio.dguard_android.activitys.DGuardMainActivity;
import com.lorvilio.dguard_android.activitys.server.ServerListActivity;

import org.junit.Test;

public class LoginTest extends AppTest {

    @Test
    public void launcherOpensOnTheLoginScreen() {
        ServerListActivity activity = startApp();
        assertEquals(string(R.string.app_client_name), activity.getTitle().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_login).getVisibility());
        // One unit: no choice to make.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_local).getVisibility());
    }

    @Test
    public void unitLoginReachesTheMainScreen() {
        Intent next = login(startApp(), "admin", "admin");
        assertEquals(DGuardMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(server.hasSession());
    }
}
