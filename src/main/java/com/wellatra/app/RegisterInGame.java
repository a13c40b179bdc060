/*
 * Lets the user create an empire in one game. The game id and name arrive as intent extras, with
 * id 0 when there are none, and the name is shown on screen. A non-empty empire name is posted
 * with the id to app/registro_imperio.php through EmpireTask, and RegisterInGameCallback handles
 * the reply.
 */
package com.wellatra.app;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatra.app.util.URLWithParams;

public class RegisterInGame extends EmpireActivity{
    /**
     * Read and overwritten by RegisterInGameCallback, which sets it to the id from the server
     * reply before opening the game.
     */
    Integer idpartida;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_game);

        Bundle extras = getIntent().getExtras();

        idpartida = 0;
        if(extras != null)
        {
            idpartida = extras.getInt("idpartida");
            String nombrepartida = extras.getString("nombrepartida");
            TextView idParVisible = findViewById(R.id.idPartida);
            idParVisible.setText(nombrepartida);
        }

        Button registro = findViewById(R.id.registrar_in_game);
        registro.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String inputImp = (((EditText)findViewById(R.id.inputimperio)).getText().toString());

                // An empty name only shows a toast; no request is made.
                if(inputImp.equals("")){
                    Toast alerta_err_empireName = Toast.makeText(	getApplicationContext(),getString(R.string.Err_empireName_empty), Toast.LENGTH_SHORT);
                    alerta_err_empireName.show();
                }
                else{
                    URLWithParams params = new URLWithParams();
                    // Form values are strings, so an id of 12 is sent as "12".
                    params.add("idpartida", idpartida.toString());
                    params.add("nombre", inputImp);
                    params.setUrl("app/registro_imperio.php");
                    EmpireTask register = new EmpireTask(new RegisterInGameCallback(RegisterInGame.this));
                    register.execute(params);
                }
            }
        });
    }
}
