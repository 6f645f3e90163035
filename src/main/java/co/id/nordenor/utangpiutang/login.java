/*
 * Login screen that matches the typed email and password against stored accounts through
 * DatabaseHelper.checkUser. A match writes email, password and isLoggedIn=true into the "name"
 * preferences. That flag makes onCreate and onResume here, and Register.onResume, skip straight to
 * Main3Activity. The register button only opens Register.
 */
package co.id.nordenor.utangpiutang;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import theme.ThemeManager;

import database.DatabaseHelper;

public class login extends androidx.appcompat.app.AppCompatActivity {

    EditText emailField, passwordField;
    Button loginButton, registerButton;
    DatabaseHelper databaseHelper, accountDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before the language, theme and layout are applied, so a logged-in user never
        // sees this screen; the return stops the rest of onCreate.
        if (getSharedPreferences("name", 0).getBoolean("isLoggedIn", false)) {
            Intent intent = new Intent(getApplicationContext(), Main3Activity.class);
            startActivity(intent);
            finish();
            return;
        }

        SharedPreferences prefsBahasa = this.getSharedPreferences("bahasa", 0);
        if (prefsBahasa.contains("bahasaku")){
            pengaturan.applySavedLanguage(this);
        }
        ThemeManager.applyTheme(this);
        setContentView(R.layout.activity_login);

        emailField = findViewById(R.id.etEmail);
        passwordField = findViewById(R.id.etPassword);
        loginButton = findViewById(R.id.btnLogin);
        registerButton = findViewById(R.id.btnRegister);

        databaseHelper = new DatabaseHelper(login.this);
        accountDatabase = new DatabaseHelper(login.this);
        registerButton.setOnClickListener(v -> {
            final Intent intent = new Intent(login.this, Register.class);
            startActivity(intent);
        });
        loginButton.setOnClickListener(v -> {
            String email = emailField.getText().toString().trim();
            String password = passwordField.getText().toString().trim();
            // checkUser runs before the empty check, so it is also called for blank input, but the
            // empty check decides the message first.
            boolean userFound = accountDatabase.checkUser(email, password);
            if (email.equals("") || password.equals("")) {
                Toast.makeText(login.this, R.string.lengkapi, Toast.LENGTH_LONG).show();
            } else if (userFound) {
                SharedPreferences sharedPreferences = getSharedPreferences("name", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("email", email);
                editor.putString("password", password);
                // The flag read by the onResume checks; apply writes the preferences
                // asynchronously.
                editor.putBoolean("isLoggedIn", true);
                editor.apply();
                // Empties the boxes so returning to this screen shows no earlier credentials.
                clearField();
                Toast.makeText(login.this, R.string.suksesLogin, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(login.this, Main3Activity.class);
                // login is not finished here; when the user comes back, onResume sees the flag and
                // finishes it.
                startActivity(intent);
            } else {
                Toast.makeText(login.this, R.string.gagalLogin, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences = getSharedPreferences("name", 0);
        if (sharedPreferences.getBoolean("isLoggedIn", false)) {
            Intent intent = new Intent(getApplicationContext(), Main3Activity.class);
            startActivity(intent);
            finish();
        }
    }

    private void clearField() {
        emailField.setText(null);
        passwordField.setText(null);
    }

}
