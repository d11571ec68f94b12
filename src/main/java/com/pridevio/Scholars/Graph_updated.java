/*
 * Draws a grouped bar chart of one exam's subject results from data cached in SharedPreferences.
 * onCreate decodes the stored graph_data text into an exam_marks object and fills a spinner with a
 * placeholder followed by the exam names. It then preselects the first real exam. Each selection
 * reads that exam's subject rows and plots three bars per subject: the student's percentage, the
 * class average and the top score, labelled by subject name. subjectNames is shared state, rebuilt
 * on every selection and read through getSubjectNames when the chart data is built.
 */
package com.pridevio.Scholars;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import util.GlobalClass;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import model.SubjectMarks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import com.github.mikephil.charting.data.DataSet;

public class Graph_updated extends AppCompatActivity
{
      BarChart chart;
    HashMap<String, ArrayList<SubjectMarks>> subject_data= new HashMap<String, ArrayList<SubjectMarks>>();
    JSONObject examMarks;
    Spinner  termSpinner;
    TextView backButton;

    /**
     * Rebuilt on each selection; entry j holds the label for the bars at x index j.
     */
    ArrayList<String> subjectNames = new ArrayList<String>();
    ArrayList<String> examNames = new ArrayList<String>();
    SharedPreferences prefs;

    /**
     * Returns the field itself, not a copy, so later clears and additions show through.
     */
    private ArrayList<String> getSubjectNames()
    {
        return subjectNames;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView. Together with the fullscreen flag
        // and the hidden action bar, the chart gets the whole screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_graph_updated);
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();


        chart = (BarChart)findViewById(R.id.chart);

          termSpinner=(Spinner)findViewById(R.id.terms);

        backButton = (TextView) findViewById(R.id.back);

        backButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });




        // prefs must be assigned before readPreference is called, since that method reads from it.
        prefs = getSharedPreferences("Progreaa_report_data", MODE_PRIVATE);


        // Index 0 is a placeholder that is not a key of exam_marks. Selecting it makes
        // getJSONArray throw, which is logged, and the chart stays as it was.
        examNames.add("Select Exam");
        try
        {
            // Worked example of the decoding below: a stored "{\"exam_marks\":{…}}" becomes
            // "{"exam_marks":{…}}" once the backslashes are removed, and substring(1, length - 1)
            // then drops the outer quotes. A missing value reads as "", makes substring throw, and
            // the spinner then gets no adapter.
            Log.e("progress_datavvvvbvb ", "bb"+  readPreference("graph_data").replaceAll("\\\\", ""));

            // stored value is a quoted JSON string: strip backslashes and the outer quotes
            examMarks = new JSONObject((readPreference("graph_data")
                    .replaceAll("\\\\", ""))
                    .substring(1, readPreference("graph_data")
                            .replaceAll("\\\\", "").length() - 1)).getJSONObject
                    ("exam_marks");

            Log.e("progress_datavvv ", examMarks.toString());

            // Exam names follow the key order of the parsed object, after the placeholder.
            Iterator keys = examMarks.keys();
            while (keys.hasNext())
            {
                examNames.add((keys.next().toString()));
            }
            ArrayAdapter<String> termsAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line,examNames);
            termSpinner.setAdapter(termsAdapter);

            // Preselects the first real exam when at least one exists.
            if(examNames.size()>1)
            {
                termSpinner.setSelection(1);
            }

            termSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {

                @Override
                public void onItemSelected(AdapterView<?> parent,View view, int position, long id)
                {
                    try
                    {

                        // The position indexes examNames directly, so spinner item 2 reads the
                        // array stored under the second exam key.
                        JSONArray markesJSONArray = examMarks.getJSONArray(examNames.get(position));

                        JSONObject subMarks;
                        ArrayList<SubjectMarks> monthsMarksList=new ArrayList<SubjectMarks>();
                        SubjectMarks subMarksDTO;
                        subjectNames.clear();

                        ArrayList<BarEntry> months=new ArrayList<BarEntry>();
                        ArrayList<BarEntry> avg_month=new ArrayList<BarEntry>();
                        ArrayList<BarEntry> top_month=new ArrayList<BarEntry>();
                        // Each row is one subject, and its bars use j as the x index so the three
                        // data sets line up per subject. For example, a row with percentage 78,
                        // avgScore 65.5 and topScore 96 at j = 0 puts three bars over the first
                        // label.
                        for (int j = 0; j< markesJSONArray.length(); j++)
                        {
                            subMarksDTO=new SubjectMarks();
                            subMarks = markesJSONArray.getJSONObject(j);

                            subjectNames.add(subMarks.getString("subject_name"));

                            // getLong here only shapes the log text; the bars use getDouble. A
                            // missing percentage, avgScore or topScore aborts the whole selection
                            // at the catch below.
                            Log.e("graphdata", subMarks.getLong("percentage")+" - data - " + subMarks.getString("percentage"));
                            BarEntry v1=new BarEntry((float) subMarks.getDouble("percentage"),(j));
                            BarEntry v2=new BarEntry((float) subMarks.getDouble("avgScore"),(j));
                            BarEntry v3=new BarEntry((float) subMarks.getDouble("topScore"),(j));

                            months.add(v1);
                            avg_month.add(v2);
                            top_month.add(v3);

                        }

                        DataSet<BarEntry> month_data = new BarDataSet(months, "Student Scored");
                        month_data.setColor(getResources().getColor(R.color.title1));

                        DataSet<BarEntry> avg = new BarDataSet(avg_month, "Class Avg");
                        avg.setColor(getResources().getColor(R.color.title2));

                        DataSet<BarEntry> top = new BarDataSet(top_month, "Topper");
                        top.setColor(getResources().getColor(R.color.title));

                        // The order of adding sets the bar order inside each group: student, class
                        // average, topper.
                        ArrayList dataSets = new ArrayList();

                        dataSets.add(month_data);
                        dataSets.add(avg);
                        dataSets.add(top);

                        // Labels and data sets pair up by index, so subjectNames needs exactly one
                        // name per row, which the loop above provides.
                        BarData data = new BarData(getSubjectNames(), dataSets);
                        chart.setData(data);

                        chart.setDescription("");
                        // Animates both axes over 2000 ms, and invalidate redraws with the new
                        // data.
                        chart.animateXY(2000, 2000);
                        chart.invalidate();
                    }
                    catch (Exception e)
                    {

                        Log.e("graphdata", e.toString());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });


        }
        catch(Exception e)
        {
            // Any failure in decoding or setup is only logged, whatever its type, under this tag.
            Log.v("Null pointer exception ", e.toString());
        }


    }
    /**
     * Returns the stored string for keycode, or "" when the key is absent.
     */
    public String readPreference(String keycode)
    {
        GlobalClass globalClass=new GlobalClass();
        String value = prefs.getString(keycode,"");
        if (value==null)
        {
            value = new String();
        }
        return value;
    }

}
