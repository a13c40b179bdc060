/*
 * Tests the game screens against the test server: SelectGame's list and routing, RegisterInGame,
 * the WebViewEmpire page with its APPES script bridge, the back key and the options menu. Most
 * tests sign in, seed games with seedGames, open a screen with an intent from game(), and check
 * the next started screen with assertOpens or next. The posted form of the game page is seen
 * through ShadowPostingWebView, which only the test whose @Config names it uses.
 */
package com.wellatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

public class GamesTest extends AppTest {
    /** Records postUrl, which Robolectric's WebView shadow doesn't. */
    @Implements(WebView.class)
    public static class ShadowPostingWebView extends ShadowWebView {
        /**
         * Set by postUrl and null until the page is posted; a test reaches these fields through
         * Shadow.extract on the WebView.
         */
        String postedUrl;
        byte[] postedData;

        @Implementation
        protected void postUrl(String url, byte[] data) {
            postedUrl = url;
            postedData = data;
        }
    }

    /**
     * Five games given an id, a name and two numbers. The row checks below show state 0 and 3 as
     * coming soon, 1 as running on the given day and 2 as finished. Only game 2 gets an empire of
     * the signed-in account, so running Bruma reads Entrar while running Eco, without an empire,
     * reads Registrarse.
     */
    private int seedGames() {
        int idusu = signIn();
        server.addGame(1, "Alba", 0, 0);
        server.addGame(2, "Bruma", 1, 12);
        server.addGame(3, "Cenit", 2, 90);
        server.addGame(4, "Duna", 3, 0);
        server.addGame(5, "Eco", 1, 3);
        server.addEmpire(2, idusu, "Norte");
        return idusu;
    }

    private static Intent game(Class<? extends Activity> screen, int idpartida) {
        // The class name is set as a string on the app's package, so the intent is built without a
        // Context; idpartida is the extra the game screens here are given.
        return new Intent().setClassName("com.wellatra.app", screen.getName()).putExtra("idpartida", idpartida);
    }

    /** The game page's APPES bridge, as the page's script sees it. */
    private static WebAppInterface bridge(WebViewEmpire web) {
        // Looks up the object registered under the name APPES, so tests call its methods directly,
        // as the page's script would.
        return (WebAppInterface) shadowOf((WebView) web.findViewById(R.id.web_view)).getJavascriptInterface("APPES");
    }

    private static void assertOpens(Activity from, Class<? extends Activity> screen, int idpartida) {
        // Consumes the recorded start, so two calls in a row check two different starts; a missing
        // idpartida reads as 0, which no seeded game uses.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(idpartida, intent.getIntExtra("idpartida", 0));
    }

    private static void assertRow(View row, String name, int ball, String state, String button, boolean enabled) {
        assertEquals(name, ((TextView) row.findViewById(R.id.firstLine)).getText().toString());
        // getCreatedFromResId gives the resource the icon's drawable was loaded from, so the ball
        // colour is checked by resource id.
        assertEquals(ball, shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
        assertEquals(state, ((TextView) row.findViewById(R.id.secondLine)).getText().toString());
        assertEquals(button, ((Button) row.findViewById(R.id.buttonList)).getText().toString());
        assertEquals(enabled, row.findViewById(R.id.buttonList).isEnabled());
    }

    @Test
    public void selectGameListsEachGameByItsState() {
        seedGames();
        SelectGame select = open(SelectGame.class);
        ListView list = select.findViewById(R.id.listview);
        View[] rows = new View[5];
        for (int i = 0; i < rows.length; i++) {
            // Rows are built straight from the adapter with no recycled view, so all five exist
            // whatever the ListView would lay out.
            rows[i] = list.getAdapter().getView(i, null, list);
        }
        assertRow(rows[0], "Alba", R.drawable.orange_ball, "Próximamente", "Registrarse", false);
        assertRow(rows[1], "Bruma", R.drawable.green_ball, "Día 12", "Entrar", true);
        assertRow(rows[2], "Cenit", R.drawable.red_ball, "Finalizada", "Rankings", true);
        assertRow(rows[3], "Duna", R.drawable.tranparent_ball, "Próximamente", "Registrarse", false);
        assertRow(rows[4], "Eco", R.drawable.green_ball, "Día 3", "Registrarse", true);

        // Cenit is finished, and its Rankings button opens the game page for id 3.
        rows[2].findViewById(R.id.buttonList).performClick();
        assertOpens(select, WebViewEmpire.class, 3);
        rows[4].findViewById(R.id.buttonList).performClick();
        // peek leaves the start in place for the assertOpens below, which checks the same intent.
        assertEquals("Eco", shadowOf(select).peekNextStartedActivity().getStringExtra("nombrepartida"));
        assertOpens(select, RegisterInGame.class, 5);
        // Position 4 and id 5: tapping a row routes like its button, to registration for Eco and
        // to the game page for Bruma.
        list.performItemClick(rows[4], 4, 5);
        assertOpens(select, RegisterInGame.class, 5);
        list.performItemClick(rows[1], 1, 2);
        assertOpens(select, WebViewEmpire.class, 2);
        assertTrue(select.isFinishing());
    }

    @Test
    public void selectGameWithoutGamesSaysSo() {
        signIn();
        open(SelectGame.class);
        // No games were seeded, so the empty list is reported with a toast.
        assertEquals(app.getString(R.string.no_games_error), toast());
    }

    @Test
    public void selectGameGoesStraightIntoTheGivenGameOrItsRegistration() {
        seedGames();
        // With idpartida in the opening intent the list is skipped: game 2 has an empire and opens
        // at once, game 5 has none and goes to its registration.
        SelectGame select = open(SelectGame.class, game(SelectGame.class, 2));
        assertOpens(select, WebViewEmpire.class, 2);
        assertTrue(select.isFinishing());
        assertOpens(open(SelectGame.class, game(SelectGame.class, 5)), RegisterInGame.class, 5);
    }

    @Test
    public void registerInGameRegistersTheEmpireOrShowsTheServersError() {
        int idusu = seedGames();
        RegisterInGame register = open(RegisterInGame.class, game(RegisterInGame.class, 5).putExtra("nombrepartida", "Eco"));
        assertEquals("Eco", ((TextView) register.findViewById(R.id.idPartida)).getText().toString());
        click(register, R.id.registrar_in_game);
        // An empty empire name is rejected on the device: the toast appears and no request reaches
        // the server.
        assertEquals(app.getString(R.string.Err_empireName_empty), toast());
        assertTrue(server.requests.isEmpty());

        type(register, R.id.inputimperio, "Sur");
        click(register, R.id.registrar_in_game);
        // server.empire reads back the name stored for game 5 and this account, showing the
        // registration reached the server.
        assertEquals("Sur", server.empire(5, idusu));
        assertOpens(register, WebViewEmpire.class, 5);
        assertTrue(register.isFinishing());

        // Game 2 already holds this account's empire, so the request is refused; the toast shows
        // the refusal text, nothing is started and the screen stays open.
        RegisterInGame again = open(RegisterInGame.class, game(RegisterInGame.class, 2));
        type(again, R.id.inputimperio, "Otro");
        click(again, R.id.registrar_in_game);
        assertEquals("Ya tienes un imperio en esta partida", toast());
        assertNull(shadowOf(again).getNextStartedActivity());
        assertFalse(again.isFinishing());
    }

    @Test
    @Config(shadows = ShadowPostingWebView.class, qualifiers = "es")
    public void webViewPostsTheSessionToTheGamePage() {
        int idusu = signIn();
        WebViewEmpire web = open(WebViewEmpire.class, game(WebViewEmpire.class, 2));
        ShadowPostingWebView page = Shadow.extract(web.findViewById(R.id.web_view));
        assertEquals("https://app.game-portal.example/app/acceso.php?lang=es", page.postedUrl);
        // The body joins, as form fields in this order, the stored session key, the idusu, the
        // device id from EmpireActivity and the game id 2.
        assertEquals("key=" + session().getString("key", "") + "&idusu=" + idusu + "&device_id="
                + EmpireActivity.getDeviceId(app) + "&idpartida=2", new String(page.postedData));
    }

    @Test
    public void gamePageBridgeOpensSettingsGamesErrorsAndLogsOut() {
        signIn();
        WebViewEmpire web = open(WebViewEmpire.class, game(WebViewEmpire.class, 2));
        WebAppInterface appes = bridge(web);
        // configuracion opens settings but leaves the game page running.
        appes.configuracion();
        assertEquals(SettingsActivity.class.getName(), next(web));
        assertFalse(web.isFinishing());
        // msg_error shows the given text, returns to SelectGame and finishes the page.
        appes.msg_error("Partida cerrada");
        assertEquals("Partida cerrada", toast());
        assertEquals(SelectGame.class.getName(), next(web));
        assertTrue(web.isFinishing());

        // Each remaining case opens a new page, since msg_error finished the previous one.
        web = open(WebViewEmpire.class, game(WebViewEmpire.class, 2));
        bridge(web).partidas();
        assertEquals(SelectGame.class.getName(), next(web));

        web = open(WebViewEmpire.class, game(WebViewEmpire.class, 2));
        bridge(web).logout();
        // The logout call ran in place, but its result is posted to the main looper, so idle
        // before checking the cleared session.
        idle();
        assertFalse(session().contains("idusu"));
        assertEquals(MainActivity.class.getName(), next(web));
    }

    @Test
    public void twoServerCallsAtOnceEachCloseTheirDialog() {
        signIn();
        WebViewEmpire web = open(WebViewEmpire.class, game(WebViewEmpire.class, 2));
        // Two logouts before idling start two server calls whose dialogs are open at the same
        // time; both must be shown and both dismissed.
        bridge(web).logout();
        bridge(web).logout();
        idle();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void backWalksThePageHistoryThenCloses() {
        signIn();
        WebViewEmpire web = open(WebViewEmpire.class, game(WebViewEmpire.class, 2));
        ShadowWebView page = shadowOf((WebView) web.findViewById(R.id.web_view));
        // Two entries: the first back press steps back one page, which leaves none to go back to.
        page.pushEntryToHistory("https://app.game-portal.example/app/acceso.php");
        page.pushEntryToHistory("https://app.game-portal.example/app/mapa.php");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // onKeyDown returns true when it handled back by stepping the page history.
        assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(web.isFinishing());
        // No earlier page is left, so this press finishes the screen instead.
        web.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(web.isFinishing());
    }

    @Test
    public void optionsMenuOpensSettingsAndLogsOut() {
        int idusu = seedGames();
        // A current Facebook token lets the logout below be checked for signing out of Facebook
        // too.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "4242"));
        SelectGame select = open(SelectGame.class);
        // The menu is not inflated; items are handed to the handler with only their id.
        select.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        assertEquals(SettingsActivity.class.getName(), next(select));

        select.onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));
        idle();
        assertFalse(session().contains("idusu"));
        assertNull(AccessToken.getCurrentAccessToken());
        // The server no longer maps any session to this account, and the last request it got was
        // the logout one.
        assertFalse(server.sessions.containsValue(idusu));
        assertEquals("/app/logout.php", server.requests.get(server.requests.size() - 1));
        assertEquals(MainActivity.class.getName(), next(select));
        // With the session gone, MainActivity now sends to StartScreen instead of SelectGame.
        assertEquals(StartScreen.class.getName(), next(open(MainActivity.class)));
    }
}
