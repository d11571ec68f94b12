package ia;

import org.json.JSONObject;

import java.util.ArrayList;

/** A subject's homework: the subject name and its homework items as the server sends them. */
public class HomeworkGroup {
    private String name;
    private ArrayList<JSONObject> items;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<JSONObject> getItems() {
        return items;
    }

    public void setItems(ArrayList<JSONObject> items) {
        this.items = items;
    }
}
