package com.fenrovio.mauth;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * Builds token rows. Colour, icon and label depend on whether the game is "BATTLENET".
 */
public final class TokenListAdapter extends ArrayAdapter {

    public ArrayList tokens;
    private Context context;
 
    public TokenListAdapter(Context context, ArrayList tokens) {
        super(context, R.layout.token_row, tokens);
        this.tokens = tokens;
        this.context = context;
    }
 
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
    	
            View v = convertView;
 
            // first check to see if the view is null. if so, we have to inflate it.
            // to inflate it basically means to render, or show, the view.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent, and only when there is no recycled view to reuse.
                v = vi.inflate(R.layout.token_row, null);
            }
            
 
            // recall that the variable position is sent in as an argument to this method.
            // The variable simply refers to the position of the current object in the list. (The ArrayAdapter
            // iterates through the list we sent it)
             
            // Therefore, t refers to the current Token object.
            Token t = (Token) tokens.get(position);
             
            // A null entry leaves a recycled view showing the previous token's content.
            if (t != null) {
                 
                // This is how you obtain a reference to the TextViews.
                // These TextViews are created in the XML files we defined.
                 
                TextView toptext = (TextView) v.findViewById(R.id.toptext);
                // The icon and text colour are set before the null checks below, so token_row must
                // contain both toptext and icon.
                ImageView icon = (ImageView) v.findViewById(R.id.icon);
                	
                // Any game other than "BATTLENET", compared case-insensitively, gets the rift
                // colour and icon.
                if (t.getGame().equalsIgnoreCase("BATTLENET")) {
                	toptext.setTextColor(context.getResources().getColor(R.color.battlenet));
                	icon.setImageResource(R.drawable.lockb);
                } else {
                	toptext.setTextColor(context.getResources().getColor(R.color.rift));
                	icon.setImageResource(R.drawable.lockp);
                }
                
                TextView bottomtext = (TextView) v.findViewById(R.id.bottomtext);
                 
                // check to see if each individual textview is null.
                // if not, assign some text!
                if (toptext != null){
                	
                	if (t.getGame().equalsIgnoreCase("BATTLENET")) {
                		// Battle.net rows append the first two serial characters, so name "Main"
                		// with serial "EU-1234" gives "Main (EU)". A serial shorter than two
                		// characters throws.
                		String s = t.getName() + " (" + t.getSerial().charAt(0) + t.getSerial().charAt(1) + ")";
                		toptext.setText(s);
                	} else {
                		toptext.setText(t.getName());
                	}
                }
                if (bottomtext != null){
                	
					try {
						// The code is generated when the row is bound and does not change until
						// the row is bound again.
						bottomtext.setText(t.generateCode());							
					} catch (InvalidKeyException e) {
						e.printStackTrace();
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					}
                }
           }
   
           // the view must be returned to our activity
          return v;
   
       }
}
