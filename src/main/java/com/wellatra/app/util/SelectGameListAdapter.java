/*
 * Renders each Partida as a list row showing its name, a status line, a colored icon and one
 * button. The button is wired to open either the game view or the registration screen, and both
 * depend on the game's registrado and estado values. The id, and for registration also the name,
 * travel to the opened screen as intent extras.
 */
package com.wellatra.app.util;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatra.app.R;
import com.wellatra.app.RegisterInGame;
import com.wellatra.app.WebViewEmpire;

import java.util.ArrayList;

public class SelectGameListAdapter extends ArrayAdapter<Partida> {
    private final Context context;

    public SelectGameListAdapter(Context context, ArrayList<Partida> partidas) {
        super(context, R.layout.select_game_list, partidas);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final Partida partida = getItem(position);

        View rowView = inflater.inflate(R.layout.select_game_list, parent, false);

        TextView firstLine = rowView.findViewById(R.id.firstLine);
        TextView secondLine = rowView.findViewById(R.id.secondLine);
        ImageView icon = rowView.findViewById(R.id.icon);
        Button buttonList = rowView.findViewById(R.id.buttonList);

        // Registered games, and finished games (estado 2) even when not registered, open
        // WebViewEmpire with the game id; every other game opens RegisterInGame with its id and
        // name.
        if (partida.registrado == 1 || partida.estado == 2) {
            buttonList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Start a new activity
                    Intent intent = new Intent(v.getContext(),
                            WebViewEmpire.class);
                    // The flag lets startActivity work when the view's context is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("idpartida", partida.id);
                    v.getContext().startActivity(intent);
                }
            });
        } else {
            buttonList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Start a new activity
                    Intent intent = new Intent(v.getContext(),
                            RegisterInGame.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("idpartida", partida.id);
                    intent.putExtra("nombrepartida", partida.nombre);
                    v.getContext().startActivity(intent);
                }
            });
        }
        // The label depends only on registrado, but case 2 below replaces it with the rankings
        // text, so a finished game shows rankings either way.
        if (partida.registrado == 1) {
            buttonList.setText(R.string.entrar);
        } else {
            buttonList.setText(R.string.register);
        }

        firstLine.setText(partida.nombre);

        // For estado 0 or 3, the row shows the upcoming text and disables the button. For 1, it
        // shows the dia string, a space and the day number. Any other value leaves the icon and
        // second line as inflated and keeps the button enabled.
        switch (partida.estado) {
            case 0:
                icon.setImageResource(R.drawable.orange_ball);
                secondLine.setText(R.string.proximamente);
                buttonList.setEnabled(false);
                break;
            case 1:
                icon.setImageResource(R.drawable.green_ball);
                secondLine.setText(context.getString(R.string.dia) + " " + partida.dia);
                break;
            case 2:
                icon.setImageResource(R.drawable.red_ball);
                secondLine.setText(R.string.finalizada);
                buttonList.setText(R.string.rankings);
                break;
            case 3:
                icon.setImageResource(R.drawable.tranparent_ball);
                secondLine.setText(R.string.proximamente);
                buttonList.setEnabled(false);
                break;
        }

        return rowView;
    }
}
