package parser;

import android.util.Xml;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * XML text as a JSONObject: each element is an object under its tag name (a tag repeated in one
 * parent gives an array) holding its attributes, its child elements and its text as "content".
 * Text that is not XML gives an empty object.
 */
public class JsonParser {
    private final JSONObject json;

    private JsonParser(JSONObject json) {
        this.json = json;
    }

    public JSONObject toJson() {
        return json;
    }

    public static class JsonParserBuilder {
        private final String xml;

        public JsonParserBuilder(String xml) {
            this.xml = xml;
        }

        public JsonParser build() {
            JSONObject root = new JSONObject();
            try {
                Deque<JSONObject> open = new ArrayDeque<>();
                open.push(root);
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(new StringReader(xml));
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG) {
                        JSONObject element = new JSONObject();
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            element.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                        }
                        open.peek().accumulate(parser.getName(), element);
                        open.push(element);
                    } else if (event == XmlPullParser.TEXT && !parser.isWhitespace()) {
                        open.peek().put("content", parser.getText().trim());
                    } else if (event == XmlPullParser.END_TAG) {
                        open.pop();
                    }
                }
            } catch (Exception e) {
                root = new JSONObject();
            }
            return new JsonParser(root);
        }
    }
}
