/*
 * Registration screen: a confirmation dialog guards account creation, then the email, phone number
 * and password are stored through DatabaseHelper.addUser. On success it opens login and offers to
 * share the email and phone number through the system share sheet. If the "name" preferences
 * already mark a user as logged in, resuming this screen jumps to Main3Activity.
 */
package co.id.nordenor.utangpiutang;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import theme.ThemeManager;

import database.DatabaseHelper;

import java.util.Objects;

public class Register extends androidx.appcompat.app.AppCompatActivity {
    DatabaseHelper  databaseHelper, accountDatabase;
    EditText emailField, passwordField, phoneField;
    Button registerButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefsBahasa = this.getSharedPreferences("bahasa", 0);
        if (prefsBahasa.contains("bahasaku")){
            pengaturan.applySavedLanguage(this);
        }
        ThemeManager.applyTheme(this);
        setContentView(R.layout.activity_register);

        databaseHelper = new DatabaseHelper(this);
        accountDatabase = new DatabaseHelper(this);
        emailField = findViewById(R.id.etEmail);
        passwordField = findViewById(R.id.etPassword);
        phoneField = findViewById(R.id.etnoHp);
        registerButton = findViewById(R.id.btnRegister);
        registerButton.setOnClickListener(v -> {
            // Values are captured when the button is tapped, so edits typed while the dialog is
            // open are not used by the save.
            final String email = emailField.getText().toString().trim();
            final String phone = phoneField.getText().toString().trim();
            final String password = passwordField.getText().toString().trim();
            AlertDialog.Builder builder = new AlertDialog.Builder(Register.this);
            builder.setTitle(R.string.confirmation);
            builder.setMessage(R.string.alert);
            builder.setPositiveButton(R.string.yes, (dialog, which) -> {
                // The empty-field check runs only after the user confirms, so blank input still
                // shows the dialog first.
                if (email.equals("") || phone.equals("") || password.equals("")) {
                    Toast.makeText(Register.this, R.string.lengkapi, Toast.LENGTH_LONG).show();
                } else {
                    // A result above 0 counts as success; 0 or a negative result goes to the
                    // failure message.
                    long addUser = accountDatabase.addUser(email, phone, password);
                    if (addUser > 0) {
                        Toast.makeText(Register.this, R.string.suksesDaftar, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(Register.this, login.class);
                        startActivity(intent);
                        // Called after startActivity, so the chooser opens over the login screen;
                        // it reads the fields again rather than using the captured values.
                        shareRegistration();
                    } else {
                        Toast.makeText(Register.this, R.string.gagalDaftar, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Empty listener: the dialog simply closes and nothing is saved.
            builder.setNegativeButton(R.string.no, (dialog, which) -> {
            });
            builder.show();
        });
        final ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onResume(){
        super.onResume();
        SharedPreferences sharedPreferences = getSharedPreferences("name", 0);
        // isLoggedIn is written by login after a match; this screen is not finished, so it stays
        // on the back stack.
        if (sharedPreferences.getBoolean("isLoggedIn", false)){
            Intent intent = new Intent(Register.this, Main3Activity.class);
            startActivity(intent);
        }
    }
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * method Share
     * message berisi data-data (email dan noHp) yang sudah di daftarkan, tanpa password
     */
    public void shareRegistration() {
        final String email = emailField.getText().toString().trim();
        final String phone = phoneField.getText().toString().trim();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String body = "Email:" + email + " " + "\nNomor Handphone:" + phone;
        shareIntent.putExtra(Intent.EXTRA_TEXT, body);
        try {
            // ActivityNotFoundException is caught and ignored, so with no share target the
            // registration still completes without a chooser.
            startActivity(Intent.createChooser(shareIntent, "Share ?"));
        } catch (ActivityNotFoundException e) {
        }
    }
}
