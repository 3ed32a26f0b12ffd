/*
 * Checks the app's pure rules directly, with no server: the grid shape for each camera count and
 * orientation, how the page adapter splits cameras into pages, how a "key=value&..." answer is
 * parsed, which error answers map to which messages, how CGI names follow the OEM string, and how
 * URLs are built. Each test calls its subject and compares it with fixed values. Robolectric
 * supplies an activity only where a fragment manager or string resources are needed.
 */
package com.lorvilio.dguard_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lorvilio.dguard_android.fragments.camera.FragmentPageAdapter;
import com.lorvilio.dguard_android.model.Camera;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.CameraColumnRow;
import com.lorvilio.dguard_android.util.network.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the screens rest on: grid shapes and pages, the server's answers, CGI names and URLs.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void camerasPerPageGiveColumnsAndRowsByOrientation() {
        // Each row is {cameras, portrait columns, portrait rows, landscape columns, landscape
        // rows}. For example, 6 cameras give 2x3 in portrait and 3x2 in landscape, while 8 give
        // 2x4 in both.
        int[][] shapes = {{2, 1, 2, 2, 1}, {4, 2, 2, 2, 2}, {6, 2, 3, 3, 2}, {8, 2, 4, 2, 4}};
        for (int[] shape : shapes) {
            CameraColumnRow port = CameraColumnRow.getColumnRow(shape[0], CameraColumnRow.PORT);
            CameraColumnRow land = CameraColumnRow.getColumnRow(shape[0], CameraColumnRow.LAND);
            // Comparing "colxrow" strings makes a failure show both numbers at once.
            assertEquals(shape[1] + "x" + shape[2], port.getCol() + "x" + port.getRow());
            assertEquals(shape[3] + "x" + shape[4], land.getCol() + "x" + land.getRow());
        }
        // A count outside the table, such as 3, yields null rather than a fallback shape.
        assertNull(CameraColumnRow.getColumnRow(3, CameraColumnRow.PORT));
    }

    @Test
    public void pagesHoldFullGridsAndTheRemainder() {
        ArrayList<Camera> cameras = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            cameras.add(new Camera(String.valueOf(i), "Câmera " + i));
        }
        // The adapter needs a real FragmentManager, so a FragmentActivity is built and taken
        // through setup.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentPageAdapter adapter = new FragmentPageAdapter(activity.getSupportFragmentManager(), cameras, 2, 2);
        // A 2x2 grid holds 4 cameras per page, so 10 cameras round up to 3 pages. The last page
        // starts at index 8 and holds the 2 left over.
        assertEquals(3, adapter.getCount());
        Bundle last = adapter.getItem(2).getArguments();
        assertEquals(8, last.getInt("firstImage"));
        assertEquals(2, last.getInt("imageCount"));
        // A middle page is always full: 4 images.
        assertEquals(4, adapter.getItem(1).getArguments().getInt("imageCount"));

        // The new 2x4 shape takes effect only after setup() recomputes the pages: 10 / 8 rounds up
        // to 2.
        adapter.setNumCols(2);
        adapter.setNumRows(4);
        adapter.setup();
        assertEquals(2, adapter.getCount());
        // An empty camera list gives zero pages, not one empty page.
        assertEquals(0, new FragmentPageAdapter(activity.getSupportFragmentManager(), new ArrayList<Camera>(), 2, 2).getCount());
    }

    @Test
    public void answersAreParsedAsPairsSkippingBrokenOnes() {
        // The pieces are a plain pair, a pair with spaces around key and value, a piece with no
        // '=', one with an empty key and one with two '='. Only the first two survive, trimmed.
        HashMap<String, String> pairs = NetworkUtils.parseResponse("1=Entrada& 2 = Garagem &3&=x&4=a=b");
        assertEquals("Entrada", pairs.get("1"));
        assertEquals("Garagem", pairs.get("2"));
        assertEquals(2, pairs.size());
        // An empty answer yields null, not an empty map.
        assertNull(NetworkUtils.parseResponse(""));
    }

    @Test
    public void errorAnswersMapToTheirMessages() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each row pairs a raw answer with the message it must produce. The lowercase word, the
        // "ERRO:" prefix and the HTML 401 page must be recognised too.
        Object[][] errors = {
                {"ACESSONEGADO", R.string.lbl_server_user_permission_fail},
                {"naopermitido", R.string.error_general_state_change},
                {"ESTADOINVALIDO", R.string.lbl_invalid_parameter},
                {"IDINVALIDO", R.string.lbl_invalid_device},
                {"LAYOUTINVALIDO", R.string.error_general_layout_invalid},
                {"NAOHAIMAGENS", R.string.error_cams_images_empty},
                {"FRAMEVAZIO", R.string.lbl_empty_frame},
                {"LPRINDISPONIVEL", R.string.error_general_lpr_unavailable},
                {"FIMDASIMAGENS", R.string.lbl_cams_image_end},
                {"ERRO:DATAHORAINVALIDA", R.string.error_general_datetime_invalid},
                {"CAMERAINDISPONIVEL", R.string.error_cams_unavailable},
                {"ERROR", R.string.error_server_communication_fail},
                {"<html><body>401</body></html>", R.string.error_login_recheck}};
        for (Object[] error : errors) {
            // The answer itself is the assertion message, so a failure names the offending answer.
            assertFalse((String) error[0], NetworkUtils.isSuccessResponse((String) error[0]));
            assertEquals(activity.getString((Integer) error[1]), NetworkUtils.msgTypeError((String) error[0], activity));
        }
        // A pair answer is what counts as success.
        assertTrue(NetworkUtils.isSuccessResponse("1=Entrada"));
    }

    @Test
    public void cgiNamesFollowTheServersOem() {
        // Integra swaps camera.cgi for getcam.cgi. An OEM string with a leading space and a
        // version still matches SegVideo, which prefixes "seg" to the file name and keeps its
        // directory. DGUARDLITE prefixes "lt_", and an unknown OEM leaves the name unchanged.
        assertEquals("getcam.cgi", NetworkUtils.getCgiNameWithSistemaOem("Integra", "camera.cgi"));
        assertEquals("player/seggetimagem.cgi", NetworkUtils.getCgiNameWithSistemaOem(" SegVideo 7.2", "player/getimagem.cgi"));
        assertEquals("lt_camerasnomes.cgi", NetworkUtils.getCgiNameWithSistemaOem("DGUARDLITE", "camerasnomes.cgi"));
        assertEquals("camera.cgi", NetworkUtils.getCgiNameWithSistemaOem("Outro", "camera.cgi"));
    }

    @Test
    public void urlsCarryTheServerThePathAndTheParameters() {
        Servidor servidor = new Servidor();
        servidor.setEnderecoIp("10.0.0.5");
        servidor.setPorta(8081);
        HashMap<String, String> params = new HashMap<>();
        params.put("layoutname", "Área externa");
        // The value is percent-encoded as UTF-8 with space as %20 rather than '+', so "Área
        // externa" becomes %C3%81rea%20externa.
        assertEquals("http://10.0.0.5:8081/player/getimagem.cgi?layoutname=%C3%81rea%20externa",
                NetworkUtils.getUrl(servidor, "player/getimagem.cgi", params));
    }
}
