/*
 * Collects a new server's name, address, port, redirect flag, login and password from a form and
 * stores them as a Servidor record in Realm. The layout's views are bound to fields inherited from
 * ServerActivity in onCreate. The save action in the options menu runs add(). If both checks pass,
 * it writes the record in one transaction, closes the activity and shows a success toast.
 */
package com.lorvilio.dguard_android.activitys.server;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.model.Servidor;

import io.realm.Realm;

import java.util.UUID;

public class ServerSetupActivity extends ServerActivity {
	// ----------------------------------------------------

	// lifecycle
	// ----------------------------------------------------
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.server_setup);

		loadComponents();

		sNome = (EditText) findViewById(R.id.textNomeEdit);
		sPorta = (EditText) findViewById(R.id.textPortaEdit);
		sIP = (EditText) findViewById(R.id.textIPEdit);
		sRedirec = (SwitchCompat) findViewById(R.id.mySwitchEdit);
		sUsuario = (EditText) findViewById(R.id.textUsuarioEdit);
		sSenha = (EditText) findViewById(R.id.textSenhaEdit);

		// The listener is only attached when the layout has the switch; the activity itself
		// receives the check changes.
		if (null != sRedirec) {
			sRedirec.setOnCheckedChangeListener(this);
		}
	}

	// ----------------------------------------------------

	// business
	// ----------------------------------------------------
	private void add() {
		// Nothing is written unless both checks succeed.
		if (validationFields() && isValidServer(null)) {
			Realm realm = Realm.getInstance(getApplicationContext());

			realm.beginTransaction();
			// Realm's createObject needs an open write transaction; the setters below write
			// straight into the stored record.
			final Servidor servidor = realm.createObject(Servidor.class);
			servidor.setSistemaOem("DGuardCenter");
			servidor.setNome(sNome.getText().toString());
			servidor.setEnderecoIp(sIP.getText().toString());
			// The same typed address fills both the IP and host fields.
			servidor.setHost(sIP.getText().toString());
			// Non-numeric port text such as "abc" is stored as port 0 instead of being parsed.
			if (isNumeric(sPorta.getText().toString())) {
				servidor.setPorta(Integer.parseInt(sPorta.getText().toString()));
			} else {
				servidor.setPorta(0);
			}
			servidor.setRedirecionador(sRedirec.isChecked());
			servidor.setLogin(sUsuario.getText().toString());
			servidor.setSenha(sSenha.getText().toString());
			servidor.setId(UUID.randomUUID().toString());

			// The close comes after the commit, so the record is saved before the activity
			// finishes.
			realm.commitTransaction();
			realm.close();
			cancelar();
			Toast.makeText(getApplicationContext(),
					R.string.msg_tip_generic_record_success,
					Toast.LENGTH_SHORT).show();
		}
	}

	private void cancelar() {
		this.finish();
	}

	// ----------------------------------------------------

	// menu
	// ----------------------------------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_add_server, menu);
		restoreActionBar();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean retValue = false;
		// Returns true for the save item; every other item goes to the superclass.
		if (item.getItemId() == R.id.save_new_server) {
			add();
			retValue = true;
		} else {
			retValue = super.onOptionsItemSelected(item);
		}
		return retValue;
	}
	// ----------------------------------------------------
}
