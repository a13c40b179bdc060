/*
 * Handles the server reply to an empire registration by taking the game id from the reply, opening
 * WebViewEmpire for that game and finishing the registration screen.
 */
package com.wellatra.app;

import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

class RegisterInGameCallback implements EmpireActivity.GetJSONListener {
    final RegisterInGame activity;

    RegisterInGameCallback(RegisterInGame activity) {
        this.activity = activity;
    }

    public void onRemoteCallComplete(JSONObject jsonFromNet){
        //Imperio registrado y acceso al juego
        try {
            // If the reply has no idpartida, the JSONException is logged and the id the activity
            // already holds is used instead.
            activity.idpartida = jsonFromNet.getInt("idpartida");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent ingameIntent = new Intent(activity.getApplicationContext(), WebViewEmpire.class);
        ingameIntent.putExtra("idpartida",activity.idpartida);
        Log.d("APPES-IN", "Registro y acceso IDPARTIDA: " + activity.idpartida);
        activity.startActivity(ingameIntent);
        activity.finish();
    }
}
