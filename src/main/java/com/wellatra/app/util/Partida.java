/*
 * Holds one game entry as public fields, built either from explicit values or from a JSON object
 * whose keys "id", "nombre", "estado", "dia" and "registrado" map onto those fields; fromJson
 * turns a whole array into a list.
 */
package com.wellatra.app.util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Partida {
    public int id;
    public String nombre;
    public int estado;
    public int dia;
    public int registrado;
	
	public Partida (int id, String nombre, int estado, int dia, int registrado)
	{
	    this.id = id;
        this.nombre = nombre;
        this.estado = estado;
        this.dia = dia;
        this.registrado = registrado;
	}

    /**
     * A missing or mistyped key is only printed, so fields read before it keep their values and
     * later ones keep their defaults of 0 or null.
     */
    public Partida (JSONObject object){
        try {
            this.id = object.getInt("id");
            this.nombre = object.getString("nombre");
            this.estado = object.getInt("estado");
            this.dia = object.getInt("dia");
            this.registrado = object.getInt("registrado");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Elements that are not JSON objects are skipped, so the list can be shorter than the array,
     * and an empty array gives an empty list.
     */
    public static ArrayList<Partida> fromJson(JSONArray jsonObjects) {
        ArrayList<Partida> partidas = new ArrayList<Partida>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                partidas.add(new Partida(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return partidas;
    }
}
