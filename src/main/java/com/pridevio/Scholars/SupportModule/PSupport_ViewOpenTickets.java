/*
 * Fetches the current student's tickets for one view and lists each as its category and date; a
 * tap opens that ticket. The view field is sent in the request and passed on the tap, so a
 * subclass that sets it in its constructor gets the other list with no other change.
 */
package com.pridevio.Scholars.SupportModule;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.pridevio.Scholars.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import api.ApiEndpoints;
import network.HttpJsonTask;
import utils.CurrentStudent;

/**
 * The student's open support tickets (the SUPPORT tile); PSupport_ViewClosedTickets lists the
 * closed ones. A tap opens the ticket in ViewPSupport_Ticket with its id and this list's view.
 */
public class PSupport_ViewOpenTickets extends BaseActivity {
    /** The list's view: "OPENED" here, "CLOSED" for the closed tickets. */
    protected String view = "OPENED";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        setContentView(list);
        try {
            // view is read here, in onCreate, which runs after the constructor, so the value set
            // by PSupport_ViewClosedTickets is the one sent.
            new HttpJsonTask(this, CurrentStudent.request(this).put("view", view), apiConfig.getBaseUrl() + ApiEndpoints.SUPPORT_TICKETS, response -> {
                try {
                    JSONArray tickets = new JSONObject(response).getJSONArray("tickets");
                    // ids and rows are filled in step, so the same index gives a row's text and
                    // its ticket id.
                    ArrayList<String> ids = new ArrayList<>(), rows = new ArrayList<>();
                    for (int i = 0; i < tickets.length(); i++) {
                        ids.add(tickets.getJSONObject(i).getString("id"));
                        // Each row shows two lines, the category name above the custom_date.
                        rows.add(tickets.getJSONObject(i).getString("category_name") + "\n" + tickets.getJSONObject(i).getString("custom_date"));
                    }
                    list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
                    // The tapped position indexes ids, the ticket opened is the row's own, and the
                    // same view is passed on to the ticket screen.
                    list.setOnItemClickListener((parent, row, position, id) ->
                            startActivity(new Intent(this, ViewPSupport_Ticket.class).putExtra("id", ids.get(position)).putExtra("view", view)));
                } catch (Exception e) {
                    Toast.makeText(this, "Please try again", Toast.LENGTH_SHORT).show();
                }
            }).execute();
        } catch (Exception e) {
            // Reached if the request cannot be built or sent; the list stays empty.
            e.printStackTrace();
        }
    }
}
