/*
 * Shared logic for a server form: a subclass binds the field widgets and the redirect switch, and
 * this code checks them and looks for clashing records in the Realm store. validationFields chains
 * the name, host, port and login checks with short-circuit &&, so only the first failing check
 * marks its field or shows an alert. The redirect switch controls the port field: when it is on,
 * the port is cleared and disabled and the port check is skipped. isValidServer searches stored
 * servers by host, port and login. Every widget field is null until a subclass assigns it, so that
 * must happen before any check or state method runs.
 */
package com.lorvilio.dguard_android.activitys.server;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.LanguageReloader;
import com.lorvilio.dguard_android.util.MiscUtil;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

public class ServerActivity extends ActionBarActivity implements CompoundButton.OnCheckedChangeListener {
    // Atributos
    protected Toolbar mToolBar;
    protected EditText sNome;
    protected EditText sPorta;
    protected EditText sIP;
    protected SwitchCompat sRedirec;
    protected EditText sUsuario;
    protected EditText sSenha;
    /**
     * Mirrors the redirect switch and is written only in onCheckedChanged, so it stays false until
     * the switch actually changes state.
     */
    protected boolean redirValue;
    /**
     * When true, the subclass asks for confirmation before leaving by Home.
     */
    protected boolean isEditMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setTitle so the title is read after any language change it applies.
        LanguageReloader.reloadLanguage(this);

        setTitle(R.string.lbl_server_new);

        loadComponents();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Repeats the onCreate steps when the activity comes back from being stopped.
        LanguageReloader.reloadLanguage(this);

        setTitle(R.string.lbl_server_new);

        loadComponents();
    }

    /**
     * The order matters: if the name is empty, host, port and login are not checked or marked in
     * this pass.
     */
    protected boolean validationFields() {
        return isValidText(sNome)
                && isValidText(sIP)
                && isValidPortNumber(sPorta.getText().toString(), sRedirec.isChecked())
                && isValidLoginWith(sUsuario.getText().toString(), sSenha.getText().toString());
    }

    /**
     * The port field follows the switch rather than status. For example, status true with redirect
     * on leaves the port disabled, and status false with redirect off still enables it.
     */
    protected void changeStateFields(boolean status) {
        sNome.setEnabled(status);
        sIP.setEnabled(status);
        sRedirec.setEnabled(status);
        sUsuario.setEnabled(status);
        sSenha.setEnabled(status);

        if (sRedirec.isChecked()) {
            sPorta.setEnabled(false);
        }
        else {
            sPorta.setEnabled(true);
        }
    }

    /**
     * Called here from onCreate and again by the subclass after it sets its layout. The toolbar is
     * only found once it is in the view tree, hence the null checks.
     */
    protected void loadComponents() {
        // Obter o Toolbar
        mToolBar = (Toolbar) findViewById(R.id.screen_default_toolbar);

        // Definir o ActionBar
        if( mToolBar != null )
            setSupportActionBar(mToolBar);

        // Mostrar o ícone do menu de navegação
        if( mToolBar != null ) {
            // Alterar o Título no Toolbar
            mToolBar.setTitle(getTitle());

            // Alterar icone do ToolBar
            mToolBar.setNavigationIcon(R.drawable.material_ic_drawer_menu_navigation);

            // Safe to use without a check because setSupportActionBar has just installed the
            // toolbar as the action bar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    /* Método para adicionar título no action bar */
    public void restoreActionBar() {
        // Called from the subclass's menu creation, after loadComponents has installed the
        // toolbar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    /* Método para tratar o click no item do menu */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        boolean retorno = true;

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Home closes the screen without saving. Every other item goes to the superclass.
            finish();
        }
        else {
            retorno = super.onOptionsItemSelected(item);
        }
        return retorno;
    }

    /**
     * The nested tests reduce to one failing case, an empty login with a non-empty password.
     * Examples: ("", "abc") shows an alert and fails; ("admin", "") and ("", "") pass; a null
     * argument fails with no alert.
     */
    protected boolean isValidLoginWith(String login, String senha) {
        boolean retorno = true;

        if(login != null && senha != null) {
            if (!login.equalsIgnoreCase("") || !senha.equalsIgnoreCase("")) {
                if ((login.equalsIgnoreCase("") || !senha.equalsIgnoreCase(""))
                        && (login.equalsIgnoreCase("") || senha.equalsIgnoreCase(""))) {
                    if (login.equalsIgnoreCase("") && !senha.equalsIgnoreCase("")) {
                        alertWithTitle(getString(R.string.title_dialog_alert),
                                getString(R.string.error_server_login));

                        sUsuario.setError(getString(R.string.msg_tip_fields_required));

                        retorno = false;
                    }
                }
            }
        } else {
            retorno = false;
        }
        return retorno;
    }

    protected boolean isValidText(EditText field) {
        boolean flag = true;

        // Only the exact empty string fails, so a value of spaces passes.
        if (field.getText().toString().equalsIgnoreCase("")) {
            field.setError(getString(R.string.msg_tip_fields_required));

            flag = false;
        }

        return flag;
    }

    /**
     * The three failures report differently. Empty shows an alert and marks the field. Text that
     * is not an int, such as "80a" or a number too large for int, fails silently. An int outside
     * 0..65535, such as "70000" or "-1", marks the field only.
     */
    protected boolean isValidPortNumber(String porta, boolean redirec) {
        boolean flag = true;

        if (!redirec) {
            if (porta.isEmpty()) {
                sPorta.setError(getString(R.string.msg_tip_fields_required));
                alertaErroValidacao(getString(R.string.error_general_port_required));

                return false;
            } else {
                if (isNumeric(porta)) {
                    int num = Integer.parseInt(porta);
                    if (!(num >= 0 && num <= 65535)) {
                        sPorta.setError(getString(R.string.error_server_port_validation));
                        flag = false;
                    }
                } else {
                    flag = false;
                }

            }
        }

        return flag;
    }

    /**
     * Parsing as int means a digit string beyond the int range counts as non-numeric.
     */
    protected boolean isNumeric(String inputString) {
        boolean numeric = false;

        try {
            Integer.parseInt(inputString);
            numeric = true;
        } catch (NumberFormatException e) {
            numeric = false;
        }

        return numeric;
    }

    /**
     * Run this after validationFields, because a non-numeric port would throw
     * NumberFormatException at the parse below. No match passes. Exactly one match passes only
     * when its id equals id_server, so a record being edited does not clash with itself.
     */
    protected boolean isValidServer(String id_server) {
        boolean flag = false;

        // Get a Realm instance for this thread
        Realm realm = Realm.getInstance(this);

        RealmQuery<Servidor> query = realm.where(Servidor.class);

        String ip = sIP.getText().toString();

        // Each group holds a single condition, and the three conditions are combined with AND.
        query.beginGroup();
        query.equalTo("host", ip);
        query.endGroup();

        int porta = 0;

        if (sPorta.getText().toString().isEmpty()) {
            // An empty port means redirect is on, and the subclass saves those servers with port
            // 0, so the search uses 0 too.
            porta = 0;
        } else {
            porta = Integer.parseInt(sPorta.getText().toString());
        }

        query.beginGroup();
        query.equalTo("porta", porta);
        query.endGroup();

        String login = sUsuario.getText().toString();

        query.beginGroup();
        query.equalTo("login", login);
        query.endGroup();

        RealmResults<Servidor> resulQuery = query.findAll();

        if (resulQuery.size() == 1) {
            Servidor temp = resulQuery.first();

            if (temp.getId().equalsIgnoreCase(id_server)) {
                flag = true;
            } else {
                alertaErroValidacao(getString(R.string.error_server_validation));

            }
        }
        else {
            flag = true;
        }
        // Closed here because the result has already been read into flag.
        realm.close();

        return flag;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        redirValue = isChecked;
        changeSwitch();
    }

    /**
     * Clearing the port when redirect turns on means a later save stores port 0.
     */
    protected void changeSwitch() {
        if (sRedirec.isChecked()) {
            sPorta.setText("");

            sPorta.setEnabled(false);
        } else {
            sPorta.setEnabled(true);
        }
    }

    /**
     * Alerts shown by the checks use the common alert title.
     */
    protected void alertaErroValidacao(String message) {
        alertWithTitle(getString(R.string.title_dialog_alert), message);
    }

    protected void alertWithTitle(String titulo, String message) {
        MiscUtil.alertDialogMaterialOk(titulo, message, this);
    }
}
