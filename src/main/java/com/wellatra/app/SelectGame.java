/*
 * Loads the game list from app/partidas.php through EmpireTask and logs a select-content event to
 * Firebase Analytics. When started with a non-zero idpartida extra, the callback jumps straight to
 * that game: WebViewEmpire if its registrado is 1, otherwise RegisterInGame. It then shows the
 * list, and tapping an entry makes the same choice for that game.
 */
package com.wellatra.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.wellatra.app.util.Partida;
import com.wellatra.app.util.SelectGameListAdapter;
import com.wellatra.app.util.URLWithParams;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectGame extends EmpireActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        int idpartida = 0;
        if(extras != null)
        {
            idpartida = extras.getInt("idpartida");
            Log.d("Partidas", "Intent de SelectGame con idpartida = " + idpartida);
        } else {
            Log.d("Partidas", "Intent de SelectGame con extra NULL");
        }

        selectGame(idpartida);
    }

    private void selectGame(int idpartida) {
        URLWithParams params = new URLWithParams();
        params.setUrl("app/partidas.php");
        // The requested id travels inside the callback, because the list reaches it only after the
        // request completes.
        EmpireTask partidas = new EmpireTask(new SelectGameCallback(idpartida));
        partidas.execute(params);

        // Concluímos este módulo, mandamos el evento al servicio analytics de firebase
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "partidas");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "show");

        // The event is logged when the request is sent, before the list arrives.
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    private class SelectGameCallback implements GetJSONListener{
        public int idpartida;

        public SelectGameCallback(int id){
            idpartida = id;
        }

        public void onRemoteCallComplete(JSONObject jsonFromNet){
            // Defaults to an empty array, so a reply without "partidas" yields an empty list and
            // the no-games toast.
            JSONArray partidas = new JSONArray();
            try {
                partidas = jsonFromNet.getJSONArray("partidas");
            } catch (Exception e){

            }

            ArrayList<Partida> partidas_array = Partida.fromJson(partidas);

            //Si es 0, seguimos, pero si no, continuamos la partida.
            if(idpartida != 0) {
                for (int i = 0; i < partidas_array.size(); i++) {
                    Partida partidaRec = partidas_array.get(i);
                    if (partidaRec.id == idpartida) {
                        // A registrado of 1 opens the game view; any other value opens
                        // RegisterInGame. For example, idpartida 7 with registrado 0 opens
                        // RegisterInGame with extra 7.
                        if (partidaRec.registrado == 1) {
                            Intent ingameIntent = new Intent(getApplicationContext(), WebViewEmpire.class);
                            ingameIntent.putExtra("idpartida", partidaRec.id);
                            Log.d("APPES-IN", "Entrada directa IDPartida: " + partidaRec.id);
                            startActivity(ingameIntent);
                            finish();
                        } else {
                            Intent register_in_game = new Intent(getApplicationContext(), RegisterInGame.class);
                            register_in_game.putExtra("idpartida",partidaRec.id);
                            startActivity(register_in_game);
                            finish();
                        }
                    }
                }
            }

            setContentView(R.layout.select_game);

            ListView lv = findViewById(R.id.listview);
            lv.setAdapter(new SelectGameListAdapter(getApplicationContext(), partidas_array));

            // An empty list still gets an adapter, and the toast tells the user there are no
            // games.
            if(partidas_array.size() == 0)
                Toast.makeText(getApplicationContext(), R.string.no_games_error, Toast.LENGTH_LONG).show();

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The cast relies on the adapter's items being Partida objects.
                    Partida partida = (Partida)parent.getItemAtPosition(position);
                    Log.d("Position in list:",partida.nombre);
                    Intent intent;

                    if(partida.registrado == 1)
                        intent = new Intent(view.getContext(), WebViewEmpire.class);
                    else
                        intent = new Intent(view.getContext(), RegisterInGame.class);

                    // Both targets receive the game id under the idpartida extra.
                    intent.putExtra("idpartida",partida.id);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }
}
