/*
 * Shows a registration form whose button only checks input on the device. It reads the user,
 * password and email fields in turn and shows a toast for each one that is empty. A non-empty user
 * field brings a message that form registration is not active and points to an existing account or
 * Google Games, so no account is created here. The arrow button closes the screen.
 */
package com.wellatra.app;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

public class Register extends EmpireActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        ImageButton volver_arr = findViewById(R.id.volverarrw);
        volver_arr.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        Button registrar = findViewById(R.id.registrar);
        registrar.setOnClickListener( new View.OnClickListener() {
            // The three checks are independent, so one tap can queue up to three toasts. For
            // example, a filled user field with empty password and email gives the
            // inactive-registration message followed by both errors.
            public void onClick(View v) {

                //primero leemos el campo
                String feedback = (((EditText) findViewById(R.id.inputusr)).getText().toString());
                //mostramos por consola para comprobar
                Log.d("Usuario:", feedback);
                //comprobamos si el string esta vacio
                if(feedback.equals("")) {
                    //si está vacio, mostramos mensaje de error
                    Toast alerta_err_usr = Toast.makeText(	getApplicationContext(), getString(R.string.Err_usr_empty), Toast.LENGTH_SHORT);
                    alerta_err_usr.show();
                }
                else {// si no esta vacio quiere decir que lo completo
                    //mostramos mensaje temporal para comprobar
                    Toast alerta_err_usr = Toast.makeText(getApplicationContext(), "Registro no activo por formulario. Utilice una cuenta ya creada o Google Games.", Toast.LENGTH_SHORT);
                    alerta_err_usr.show();
                }

                //vamos al siguiente, repetimos
                feedback = (((EditText) findViewById(R.id.inputpass)).getText().toString());
                if(feedback.equals("")) {
                    Toast alerta_err_pass = Toast.makeText(	getApplicationContext(), getString(R.string.Err_pass_empty), Toast.LENGTH_SHORT);
                    alerta_err_pass.show();
                }

                //vamos al siguiente, repetimos
                feedback = (((EditText) findViewById(R.id.inputmail)).getText().toString());
                Log.d("Email:", feedback);
                if(feedback.equals("")) {
                    Toast alerta_err_email = Toast.makeText(	getApplicationContext(), getString(R.string.Err_email_empty), Toast.LENGTH_SHORT);
                    alerta_err_email.show();
                }

            }
        });

        Spinner dropdown = findViewById(R.id.spinner);
        dropdown.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedView, int position, long id) {
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
    }
}
