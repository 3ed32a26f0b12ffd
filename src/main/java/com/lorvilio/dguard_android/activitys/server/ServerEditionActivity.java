/*
 * Edit screen for one stored server, chosen by the "id_server" intent extra. onCreate inflates the
 * form, binds the inherited widgets, attaches the redirect listener and fills the fields from the
 * Realm record. Saving, from the save item or from Home, runs the inherited field checks and clash
 * check, then rewrites the record in a transaction and closes the screen. The loaded record is
 * kept so a restart can show its name as the title again.
 */
package com.lorvilio.dguard_android.activitys.server;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.LanguageReloader;

import io.realm.Realm;
import io.realm.RealmQuery;

import me.drakeet.materialdialog.MaterialDialog;

public class ServerEditionActivity extends ServerActivity {

    /**
     * Kept in a field so the Cancel button's listener can dismiss the same dialog.
     */
    private MaterialDialog mMaterialDialog;

    /**
     * Set by loadDataFields and read by onRestart for the title.
     */
    private Servidor server;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LanguageReloader.reloadLanguage(this);

        setContentView(R.layout.server_detail_form);

        // Called again now that the layout exists. The call made during super.onCreate ran before
        // setContentView.
        loadComponents();

        sNome = ((EditText) findViewById(R.id.textNomeEdit));
        sPorta = ((EditText) findViewById(R.id.textPortaEdit));
        sIP = ((EditText) findViewById(R.id.textIPEdit));
        sRedirec = ((SwitchCompat) findViewById(R.id.mySwitchEdit));
        sUsuario = ((EditText) findViewById(R.id.textUsuarioEdit));
        sSenha = ((EditText) findViewById(R.id.textSenhaEdit));

        // Attached before loadDataFields, so setChecked(true) during loading fires
        // onCheckedChanged: redirValue becomes true and the port is cleared and disabled.
        sRedirec.setOnCheckedChangeListener(this);

        loadDataFields();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        LanguageReloader.reloadLanguage(this);

        // The base class titles the screen as a new server.
        setTitle(server.getNome());
        mToolBar.setTitle(getTitle());
    }

    /**
     * The extra must name a stored server, because the query result is used without a null check.
     */
    private void loadDataFields() {
        // Get a Realm instance for this thread
        Realm realm = Realm.getInstance(this);

        // Build the query looking at all servers:
        RealmQuery<Servidor> query = realm.where(Servidor.class);

        // Execute the query:
        Servidor toEdit = query.equalTo("id", getIntent().getStringExtra("id_server")).findFirst();

        sNome.setText(toEdit.getNome());
        sIP.setText(toEdit.getHost());
        sRedirec.setChecked(toEdit.isRedirecionador());
        sUsuario.setText(toEdit.getLogin());

        // Redirectors show an empty port. Others show the stored number as text, for example 8080
        // becomes "8080".
        if (sRedirec.isChecked()) {
            sPorta.setText("");
        } else {
            sPorta.setText(String.valueOf(toEdit.getPorta()));
        }

        if (toEdit.getSenha().isEmpty()) {
            sSenha.setText("");
        } else {
            sSenha.setText(toEdit.getSenha());
        }

        // Alterar o Título no Toolbar
        if(mToolBar != null) {
            setTitle(toEdit.getNome());

            mToolBar.setTitle(getTitle());
        }

        server = toEdit;

        // Enables the fields, and the port field again follows the switch.
        changeStateFields(true);
    }

    public void update() {

        if (validationFields()) {
            // The edited server's own id is passed so that a match on its own host, port and login
            // is not treated as a clash.
            if (isValidServer(getIntent().getStringExtra("id_server"))) {
                // Get a Realm instance for this thread
                Realm realm = Realm.getInstance(this);

                // Build the query looking at all servers:
                RealmQuery<Servidor> query = realm.where(Servidor.class);

                // Execute the query:
                Servidor toEdit = query.equalTo("id", getIntent().getStringExtra("id_server")).findFirst();

                // Realm writes must happen inside the transaction, which is committed below.
                realm.beginTransaction();

                toEdit.setNome(sNome.getText().toString());

                // The IP text is stored as both address and host; host is the field isValidServer
                // searches on.
                toEdit.setEnderecoIp(sIP.getText().toString());
                toEdit.setHost(sIP.getText().toString());

                // An empty port only passes validation when redirect is on, and it is saved as 0.
                if (sPorta.getText().toString().isEmpty()) {
                    toEdit.setPorta(0);
                } else {
                    toEdit.setPorta(Integer.parseInt(sPorta.getText().toString()));
                }

                // Uses the value tracked by the listener, not a fresh read of the switch.
                toEdit.setRedirecionador(redirValue);

                toEdit.setLogin(sUsuario.getText().toString());
                toEdit.setSenha(sSenha.getText().toString());

                realm.commitTransaction();
                realm.close();

                Toast.makeText(getApplicationContext(), R.string.msg_tip_fields_success, Toast.LENGTH_SHORT).show();
                isEditMode = false;

                loadDataFields();
                invalidateOptionsMenu();

                finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Cleared first so that inflating again does not add the items a second time.
        menu.clear();

        getMenuInflater().inflate(R.menu.menu_edit_server, menu);

        restoreActionBar();

        return true;
    }

    /* Método para tratar o click no item do menu */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        boolean retorno = true;

        //noinspection SimplifiableIfStatement
        if (id == R.id.save_edit_server) {
            update();
        } else if (id == android.R.id.home) {
            // In edit mode OK leaves without saving and Cancel only closes the dialog. Otherwise
            // Home tries to save and then closes the screen whether or not the checks passed.
            if (isEditMode) {
                /* Criar um diálogo para apresentar ao usuário, se o mesmo deseja salvar
                * suas alterações
                * */
                mMaterialDialog = new MaterialDialog(this)
                        .setTitle(getString(R.string.title_dialog_alert))
                        .setMessage(R.string.msg_tip_generic_save_revert)
                        .setPositiveButton("OK", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        })
                        .setNegativeButton(getString(R.string.lbl_action_cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mMaterialDialog.dismiss();
                            }
                        });

                mMaterialDialog.show();
            } else {
                update();
                finish();
            }
        } else {
            retorno = super.onOptionsItemSelected(item);
        }
        return retorno;
    }
}
