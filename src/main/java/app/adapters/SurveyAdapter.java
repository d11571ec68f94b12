/*
 * Binds survey questions to rows and collects each answer into public static arrays indexed by
 * question position. The constructor sizes those arrays and resets the shared lists and counters,
 * so a new adapter starts with empty answers. onBindViewHolder picks the widgets by answer type:
 * "1" a nested option list, "2" checkboxes, "3" a number field, "4" a text field, "5" a date field
 * handled by DateClickListener and DateSetListener, and "6" an upload button that opens a document
 * picker with a request code per upload slot. Checkbox state and list options live in
 * SurveyViewActivity's static arrays, which need an entry for every position bound.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.models.SurveyQuestion;
import app.styles.NetworkChecker;

import com.pridevio.Scholars.R;
import com.pridevio.Scholars.SurveyViewActivity;

import utils.ConnectionUtils;
import prefs.LocationPrefs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Because the answers, labels and counters are static, only the latest adapter's data is kept:
 * constructing another adapter replaces the arrays an earlier one wrote into.
 */
public class SurveyAdapter extends RecyclerView.Adapter<SurveyAdapter.SurveyViewHolder> {



    Context context;
    String surveyId, schoolId, studentId;
    ArrayList<SurveyQuestion> items;
    /**
     * Each array has one slot per question position; a slot is null until that row first binds and
     * holds a single space until it is answered.
     */
    public static String[] answersPlain, checkboxAnswers, inputAnswers, altInputAnswers, dateAnswers, fileAnswers;
    /**
     * Options for the checkbox questions, at the question's position times its option count plus
     * the option's view id, so each question keeps its own entries. A new adapter clears it.
     */
    public static ArrayList<String> checkboxValues=new ArrayList<>();
    /**
     * fileUploadCount is the bound upload row's rank among the upload questions and picks its slot
     * and request code. The fileRow fields record which position got each slot, so a picker result
     * can be matched back to its question.
     */
    public static int fileUploadCount = 0,  defaultFileRow = 0, fileRow2 = 0, fileRow3 = 0, fileRow4 = 0, fileRow5 = 0, fileRow6 = 0, fileRowLast= 0;
    /**
     * Label views for the upload slots, one for each rank from 2 to 6, plus a spare and one shared
     * by all other ranks. Each bind of an upload row replaces its slot's label with a new view,
     * and the file name shown is read back from that label on the next bind.
     */
    public static TextView fileLabelSlot2, fileLabelSlot3, fileLabelSlot4, fileLabelSlot5, fileLabelSlot6, fileLabelSpare, fileLabelDefault;
    static LayoutInflater inflater;
    static ArrayList<TextView> fileLabels;
    /**
     * Row count reported to RecyclerView, taken from the constructor's size argument rather than
     * from items.
     */
    static int itemCount = 0;
    /**
     * Set at the start of each bind, so it holds the most recently bound row, not the row the user
     * is editing.
     */
    public static int currentPosition;
    /**
     * Option values of the last bound type "1" question, used only to size its list.
     */
    ArrayList surveyValues;
    LocationPrefs dbHelper;
    /**
     * The checkbox most recently built; every option gets a new CheckBox.
     */
    CheckBox checkBox;
    /**
     * The latest picked date as year-month-day, written by DateSetListener; being static, it is
     * shared across all adapters and rows.
     */
    public static String pickedDate;
    /**
     * Display text and parts of the latest picked date, all written by DateSetListener.
     */
    String pickedDateText;
    int pickedYear, pickedMonth, pickedDay;
    /**
     * Replaced with a fresh instance on each date field click.
     */
    Calendar calendar;
    /**
     * Option texts by question position and option index; a single space marks a blank option that
     * gets no checkbox, and the row's length sets the stride of the checkbox slots.
     */
    String[][] optionValues;



    /**
     * size must not exceed items.size(), since it becomes the row count and each bind calls
     * items.get(position); it also sets the length of every answer array.
     */
    public SurveyAdapter(Context context, ArrayList<SurveyQuestion> items, String surveyId,
                         String schoolId, String studentId, int size, String[][] optionValues) {
        this.context = context;

        this.surveyId = surveyId;
        this.schoolId = schoolId;
        this.studentId = studentId;

        this.items = items;
        dbHelper = new LocationPrefs(context);
        answersPlain = new String[size];
        checkboxAnswers = new String[size];
        inputAnswers = new String[size];
        altInputAnswers = new String[size];
        dateAnswers = new String[size];
        // One extra slot because an upload question also blanks the slot after its own, so an
        // upload question in the last row stays within the array.
        fileAnswers = new String[size+1];
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        fileLabels = new ArrayList<>(size);
        itemCount = size;
        fileUploadCount = 0;
        // checkboxValues is static, so entries from an earlier adapter are dropped before this
        // survey's rows pad it again.
        checkboxValues.clear();
        this.optionValues = optionValues;
        // Placeholder labels give the lookup at bind time a view to read in every slot before that
        // slot's row has bound once.
        fileLabelSlot2 = new TextView(context);
        fileLabelSlot3 = new TextView(context);
        fileLabelSlot4 = new TextView(context);
        fileLabelSlot5 = new TextView(context);
        fileLabelSlot6 = new TextView(context);
        fileLabelSpare = new TextView(context);
        fileLabelDefault = new TextView(context);
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    /**
     * Never read.
     */
    private int pendingCount = 0;

    /**
     * Builds the click handler for one option of a checkbox question. The option's index is the
     * button's view id, which is used to index checkedOptions and, after the question's own
     * entries, checkboxValues.
     */
    View.OnClickListener createCheckListener(Button button, int position) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println("*************id******"+button.getId()+" "+position);
                System.out.println("and text***"+button.getText().toString());
                        // The last option clicked becomes this question's answer before the toggle
                        // check below; a clearing click then leaves a still checked option, or a space.
                        checkboxAnswers[position] = button.getText().toString();
                        // Flat index of this option among all checkbox entries: with 4 options per
                        // question, option 1 of question 2 is 2 × 4 + 1 = 9. The bind already
                        // padded checkboxValues past that index.
                        int slot = position * optionValues[position].length + button.getId();
                        Log.d("multicheckbox",checkboxAnswers[position]+position);

                   // a second click on the same option clears the stored answer
                   if(SurveyViewActivity.checkedOptions[position][button.getId()].equals(checkboxAnswers[position])){
                       // Replaces the option's entry with a space. The list keeps its length, so
                       // later entries keep their indices.
                       checkboxValues.remove(slot);
                       checkboxValues.add(slot," ");
                       // checkedOptions holds an option's text while it is checked and a space
                       // while it is not, so marking it blank lets the next click take the else
                       // branch and check it again.
                       SurveyViewActivity.checkedOptions[position][button.getId()] =" ";
                       checkboxAnswers[position] = " ";
                       // Example: with options 0 and 3 still checked after the clear, the loop
                       // ends on option 3, so the answer becomes option 3's text.
                       for (String option : SurveyViewActivity.checkedOptions[position]) if (!option.equals(" ")) checkboxAnswers[position] = option;

                   }else{
                       // set works in place because the slot exists; checkedOptions then holds the
                       // option's text, which the next click compares against.
                       checkboxValues.set(slot, checkboxAnswers[position]);
                       SurveyViewActivity.checkedOptions[position][button.getId()] = button.getText().toString();
                   }
            }
        };
    }


    @Override
    public void onBindViewHolder(SurveyViewHolder holder, @SuppressLint("RecyclerView") int position) {
        currentPosition = position;
        Log.e("position", String.valueOf(position));
        items.get(position).getQuestionId();
        String answerType = items.get(position).getAnswerType();
        String questionName = items.get(position).getQuestionName();
        items.get(position).getOptions();
        // Questions are numbered from 1 on screen.
        holder.titleNum.setText((position + 1) + ".");
        holder.questionText.setText(questionName);
        // the holder's views below are static: point them at this row's views (a recycled row's container emptied)
        SurveyViewHolder.uploadFile = holder.itemView.findViewById(R.id.uploadfile);
        SurveyViewHolder.uploadFileAlt = holder.itemView.findViewById(R.id.uploadfile1);
        SurveyViewHolder.uploadContainer = holder.itemView.findViewById(R.id.linearMain);
        SurveyViewHolder.uploadContainer.removeAllViews();
        // A null answersPlain slot marks a row never bound; every branch for types "1" to "6"
        // fills it, so a type outside that range counts as a first bind every time.
        boolean firstBind = answersPlain[position] == null;

        if (answerType.equals("1")) {
            surveyValues = items.get(position).getSurveyValues();
            Log.e("surveyobjval", surveyValues.toString());
            holder.inputValue.setVisibility(View.GONE);
            holder.dateSelection.setVisibility(View.GONE);
            holder.uploadFile.setVisibility(View.GONE);
            // Every branch sets all six answer slots for this row to a space on its first bind. A
            // row bound again when recycled keeps what was answered.
            if (firstBind) {
                answersPlain[position] = " ";
                checkboxAnswers[position] = " ";
                inputAnswers[position] = " ";
                altInputAnswers[position] = " ";
                dateAnswers[position] = " ";
                fileAnswers[position] = " ";
            }
            ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // One itemHeight per value: 3 values with an itemHeight of 100 give a list 300 tall,
            // so the nested list gets room for every value.
            params.height = SurveyViewActivity.itemHeight * surveyValues.size();
            holder.listItems.setLayoutParams(params);

            ArrayList<String> listValues = new ArrayList<>();
            // Blank options, a single space, are skipped; SurveyOptionAdapter gets only the filled
            // options along with the question position.
            for (int i = 0; i < SurveyViewActivity.listOptions[position].length; i++) {
                if (!SurveyViewActivity.listOptions[position][i].equals(" ")) {
                    listValues.add(SurveyViewActivity.listOptions[position][i]);
                }
            }
            SurveyOptionAdapter adapter = new SurveyOptionAdapter(context, R.layout.activity_surveyview_listitems, listValues, position);
            holder.listItems.setAdapter(adapter);
            holder.listItems.setVisibility(View.VISIBLE);
        } else if (answerType.equals("2")) {
            if (firstBind) {
                answersPlain[position] = " ";
                checkboxAnswers[position] = " ";
                inputAnswers[position] = " ";
                altInputAnswers[position] = " ";
                dateAnswers[position] = " ";
                fileAnswers[position] = " ";
            }
            Log.e("singlesurveyobjval", items.get((position)).getChoices().toString() + position);
            // The map keeps option index order, keyed by the index as text, so checkboxes appear
            // in option order and each one's id is its option index.
            LinkedHashMap<String, String> allData;
            allData = new LinkedHashMap<String, String>();
            // The loop also pads checkboxValues with spaces up to each option's flat index, so the
            // listener's set, remove and add land on an existing entry; question 1 with 3 options
            // leaves at least 6 entries after its last option.
            for (int j = 0; j < optionValues[position].length; j++) {
                if (!optionValues[position][j].equals(" ")) {
                    allData.put(Integer.toString(j), optionValues[position][j]);
                }
                // Every option, blank or not, starts unchecked on the first bind; a rebind keeps
                // earlier checkbox choices for this question.
                if (firstBind) SurveyViewActivity.checkedOptions[position][j] = " ";
                while (checkboxValues.size() <= position * optionValues[position].length + j) checkboxValues.add(" ");
            }
            for(Map.Entry<String, String> entry : allData.entrySet()) {
                checkBox = new CheckBox(context);
                checkBox.setId(Integer.parseInt(entry.getKey()));
                checkBox.setText(entry.getValue());
                // Checked exactly when checkedOptions holds something other than a space, so a
                // rebind shows the choices already made.
                checkBox.setChecked(!SurveyViewActivity.checkedOptions[position][checkBox.getId()].equals(" "));
                checkBox.setOnClickListener(createCheckListener(checkBox, position));
                // This is the static container, pointed at this row's layout at the start of the
                // bind.
                SurveyViewHolder.uploadContainer.addView(checkBox);
            }


            SurveyViewHolder.uploadContainer.setVisibility(View.VISIBLE);
            holder.inputValue.setVisibility(View.GONE);
            holder.dateSelection.setVisibility(View.GONE);
            holder.uploadFile.setVisibility(View.GONE);

            holder.listItems.setVisibility(View.GONE);
        } else if (answerType.equals("3")) {
            if (firstBind) {
                answersPlain[position] = " ";
                checkboxAnswers[position] = " ";
                inputAnswers[position] = " ";
                altInputAnswers[position] = " ";
                dateAnswers[position] = " ";
                fileAnswers[position] = " ";
            }
            // Number keypad; a holder later rebound as a text question gets the text keypad back
            // in that branch.
            holder.inputValue.setInputType(InputType.TYPE_CLASS_NUMBER);
            holder.inputValue.setVisibility(View.VISIBLE);
            holder.dateSelection.setVisibility(View.GONE);
            holder.uploadFile.setVisibility(View.GONE);
            holder.listItems.setVisibility(View.GONE);
            // The watcher of the holder's earlier bind is removed, so a recycled EditText writes
            // only into this position's slot, and shows this position's answer.
            holder.inputValue.removeTextChangedListener(holder.inputWatcher);
            holder.inputValue.setText(inputAnswers[position].trim());
            // The new watcher is stored on the holder as it is added, so the next bind of this
            // holder can remove exactly this one.
            holder.inputValue.addTextChangedListener(holder.inputWatcher = new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    // Each edit stores the whole trimmed text, so the slot matches the field after
                    // every change.
                    inputAnswers[position] = holder.inputValue.getText().toString().trim();
                    Log.e("inputsend_in_j", inputAnswers[position]);
                }
                public void  beforeTextChanged(CharSequence s, int start, int count, int after) { }
                public void  onTextChanged(CharSequence s, int start, int before, int count) { }
            });
            // A view holds one focus listener, so this replaces the earlier bind's; it stores the
            // trimmed text again whenever focus comes or goes.
            holder.inputValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    inputAnswers[position] = holder.inputValue.getText().toString().trim();
                }
            });
        } else if (answerType.equals("4")) {
            // Same steps as the number question, but with a text keypad and answers kept in
            // altInputAnswers.
            if (firstBind) {
                answersPlain[position] = " ";
                checkboxAnswers[position] = " ";
                inputAnswers[position] = " ";
                altInputAnswers[position] = " ";
                dateAnswers[position] = " ";
                fileAnswers[position] = " ";
            }
            holder.dateSelection.setVisibility(View.GONE);
            holder.listItems.setVisibility(View.GONE);
            holder.uploadFile.setVisibility(View.GONE);
            holder.inputValue.setVisibility(View.VISIBLE);
            // Free text: a holder recycled from a number question gets the text keypad back.
            holder.inputValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            holder.inputValue.removeTextChangedListener(holder.inputWatcher);
            // The text answer is restored from altInputAnswers, trimmed, on every bind.
            holder.inputValue.setText(altInputAnswers[position].trim());
            holder.inputValue.addTextChangedListener(holder.inputWatcher = new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    altInputAnswers[position] = holder.inputValue.getText().toString().trim();
                    Log.e("inputsend_in_j", altInputAnswers[position]);
                }
                public void  beforeTextChanged(CharSequence s, int start, int count, int after) { }
                public void  onTextChanged(CharSequence s, int start, int before, int count) { }
            });
            holder.inputValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    altInputAnswers[position] = holder.inputValue.getText().toString().trim();
                }
            });
        } else if (answerType.equals("5")) {
            if (firstBind) {
                answersPlain[position] = " ";
                checkboxAnswers[position] = " ";
                inputAnswers[position] = " ";
                altInputAnswers[position] = " ";
                dateAnswers[position] = " ";
                fileAnswers[position] = " ";
            }
            // Only the date field is shown; its click listener is set after the branches, and
            // DateSetListener stores the pick in dateAnswers.
            holder.dateSelection.setVisibility(View.VISIBLE);
            holder.inputValue.setVisibility(View.GONE);
            holder.listItems.setVisibility(View.GONE);
            holder.uploadFile.setVisibility(View.GONE);
        } else if (answerType.equals("6")) {
            if (firstBind) {
                answersPlain[position] = " ";
                checkboxAnswers[position] = " ";
                inputAnswers[position] = " ";
                altInputAnswers[position] = " ";
                dateAnswers[position] = " ";
                fileAnswers[position] = " ";
                fileAnswers[position+1] = " ";
            }
            // each upload question gets its own label and picker request code, by its rank among
            // the upload questions, however often its row binds
            fileUploadCount = 0;
            // Counts upload questions from the first row up to this one: for types 1, 6, 3, 6 the
            // row at position 3 is the second upload, so it uses fileLabelSlot2, fileRow2 and
            // request code 2.
            for (int q = 0; q <= position; q++) if (items.get(q).getAnswerType().equals("6")) fileUploadCount++;
            // "No File", or for a row bound again with a picked file, the name its slot's label shows
            CharSequence fileLabelText = fileAnswers[position].trim().isEmpty() ? "No File" : (fileUploadCount == 2 ? fileLabelSlot2 : fileUploadCount == 3 ? fileLabelSlot3
                    : fileUploadCount == 4 ? fileLabelSlot4 : fileUploadCount == 5 ? fileLabelSlot5 : fileUploadCount == 6 ? fileLabelSlot6 : fileLabelDefault).getText();
            // Each rank from 2 to 6 has its own branch doing the same steps with its own label,
            // fileRow field and request code; rank 1 and any rank above 6 fall to the last branch,
            // which uses fileLabelDefault, defaultFileRow and request code 1.
            if (fileUploadCount == 2) {
                SurveyViewHolder.uploadContainer.setVisibility(View.VISIBLE);
                SurveyViewHolder.uploadFile.setVisibility(View.VISIBLE);
                // Records which position holds rank 2, so a picker result for request code 2 can
                // be matched to its question.
                fileRow2 = position;
                // A fresh label on each bind, so the static field points at the label in the row
                // on screen; its text comes from fileLabelText, read before the field was
                // replaced.
                fileLabelSlot2 = new TextView(context);
                fileLabelSlot2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                fileLabelSlot2.setText(fileLabelText);
                fileLabelSlot2.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                fileLabelSlot2.setGravity(4);
                SurveyViewHolder.uploadContainer.addView(fileLabelSlot2);
                SurveyViewHolder.uploadFile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker opens only when both the network check and the permission
                        // check pass; with no connection a toast is shown instead.
                        if (new NetworkChecker(context).isConnected()) {
                            if (ConnectionUtils.checkPermission((Activity) context)) {
                                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                // Any MIME type is accepted; CATEGORY_OPENABLE limits the picker
                                // to documents that can be opened as streams.
                                intent.setType("*/*");
                                ((Activity) v.getContext()).startActivityForResult(intent, 2);
                            }
                        } else {
                            Toast.makeText(context.getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
            else if (fileUploadCount == 3) {
                SurveyViewHolder.uploadContainer.setVisibility(View.VISIBLE);
                SurveyViewHolder.uploadFile.setVisibility(View.VISIBLE);
                fileRow3 = position;
                fileLabelSlot3 = new TextView(context);
                fileLabelSlot3.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                fileLabelSlot3.setText(fileLabelText);
                fileLabelSlot3.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                fileLabelSlot3.setGravity(4);
                SurveyViewHolder.uploadContainer.addView(fileLabelSlot3);
                SurveyViewHolder.uploadFile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (new NetworkChecker(context).isConnected()) {
                            if (ConnectionUtils.checkPermission((Activity) context)) {
                                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                intent.setType("*/*");
                                ((Activity) v.getContext()).startActivityForResult(intent, 3);
                            }
                        } else {
                            Toast.makeText(context.getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
            else if (fileUploadCount == 4) {
                SurveyViewHolder.uploadContainer.setVisibility(View.VISIBLE);
                SurveyViewHolder.uploadFile.setVisibility(View.VISIBLE);
                fileRow4 = position;
                fileLabelSlot4 = new TextView(context);
                fileLabelSlot4.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                fileLabelSlot4.setText(fileLabelText);
                fileLabelSlot4.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                fileLabelSlot4.setGravity(4);
                SurveyViewHolder.uploadContainer.addView(fileLabelSlot4);
                SurveyViewHolder.uploadFile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (new NetworkChecker(context).isConnected()) {
                            if (ConnectionUtils.checkPermission((Activity) context)) {
                                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                intent.setType("*/*");
                                ((Activity) v.getContext()).startActivityForResult(intent, 4);
                            }
                        } else {
                            Toast.makeText(context.getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
            else if (fileUploadCount == 5) {
                SurveyViewHolder.uploadContainer.setVisibility(View.VISIBLE);
                SurveyViewHolder.uploadFile.setVisibility(View.VISIBLE);
                fileRow5 = position;
                fileLabelSlot5 = new TextView(context);
                fileLabelSlot5.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                fileLabelSlot5.setText(fileLabelText);
                fileLabelSlot5.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                fileLabelSlot5.setGravity(4);
                SurveyViewHolder.uploadContainer.addView(fileLabelSlot5);
                SurveyViewHolder.uploadFile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (new NetworkChecker(context).isConnected()) {
                            if (ConnectionUtils.checkPermission((Activity) context)) {
                                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                intent.setType("*/*");
                                ((Activity) v.getContext()).startActivityForResult(intent, 5);
                            }
                        } else {
                            Toast.makeText(context.getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
            else if (fileUploadCount == 6) {
                SurveyViewHolder.uploadContainer.setVisibility(View.VISIBLE);
                SurveyViewHolder.uploadFile.setVisibility(View.VISIBLE);
                fileRow6 = position;
                fileLabelSlot6 = new TextView(context);
                fileLabelSlot6.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                fileLabelSlot6.setText(fileLabelText);
                fileLabelSlot6.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                fileLabelSlot6.setGravity(4);
                SurveyViewHolder.uploadContainer.addView(fileLabelSlot6);
                SurveyViewHolder.uploadFile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (new NetworkChecker(context).isConnected()) {
                            if (ConnectionUtils.checkPermission((Activity) context)) {
                                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                intent.setType("*/*");
                                ((Activity) v.getContext()).startActivityForResult(intent, 6);
                            }
                        } else {
                            Toast.makeText(context.getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
            else {
                // Only this branch hides uploadFileAlt; the numbered branches leave it as they
                // find it.
                SurveyViewHolder.uploadFileAlt.setVisibility(View.GONE);
                SurveyViewHolder.uploadContainer.setVisibility(View.VISIBLE);
                SurveyViewHolder.uploadFile.setVisibility(View.VISIBLE);
                // Every upload question taking this branch writes this one field, so it holds the
                // last such position bound.
                defaultFileRow = position;
                fileLabelDefault = new TextView(context);
                fileLabelDefault.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                fileLabelDefault.setText(fileLabelText);
                fileLabelDefault.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                fileLabelDefault.setGravity(4);
                SurveyViewHolder.uploadContainer.addView(fileLabelDefault);
                SurveyViewHolder.uploadFile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (new NetworkChecker(context).isConnected()) {
                            if (ConnectionUtils.checkPermission((Activity) context)) {
                                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                intent.setType("*/*");
                                ((Activity) v.getContext()).startActivityForResult(intent, 1);
                            }
                        } else {
                            Toast.makeText(context.getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
            // holder.uploadContainer and holder.uploadFile reach the static fields, which have
            // pointed at this row's views since the start of the bind.
            holder.inputValue.setVisibility(View.GONE);
            holder.dateSelection.setVisibility(View.GONE);
            holder.listItems.setVisibility(View.GONE);
            holder.uploadContainer.setVisibility(View.VISIBLE);
            holder.uploadFile.setVisibility(View.VISIBLE);
        }


        // Set for every answer type, even where the date field is hidden; it captures this holder
        // and position, so a pick is written to this row.
        holder.dateSelection.setOnClickListener(new DateClickListener(this, holder, position));

    }



       /**
        * Holder for one question row. uploadFile, uploadFileAlt and uploadContainer are static:
        * each bind points them at the bound row's views.
        */
       public static class SurveyViewHolder extends RecyclerView.ViewHolder {
        TextView titleNum, questionText;
        public static TextView  uploadFile, uploadFileAlt;
        public static LinearLayout uploadContainer;
        TextView dateSelection;
        EditText inputValue;
        /**
         * The watcher this holder last added to inputValue, kept so a rebind can remove it before
         * adding its own.
         */
        TextWatcher inputWatcher;
        ListView listItems;

        /**
         * Also points the static upload fields at this new view's widgets; each bind points them
         * again at the row being bound.
         */
        public SurveyViewHolder(View view) {
            super(view);
            titleNum = view.findViewById(R.id.titlenum);
            questionText = view.findViewById(R.id.questxt);
            inputValue = view.findViewById(R.id.enterinputvalue);
            uploadFile = view.findViewById(R.id.uploadfile);
            uploadFileAlt = view.findViewById(R.id.uploadfile1);
            dateSelection = view.findViewById(R.id.dateselection);
            uploadContainer = view.findViewById(R.id.linearMain);
            listItems = view.findViewById(R.id.list_item);

        }
    }

    @Override
    public SurveyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every question uses the same layout and viewType is not used, so each bind shows or
        // hides the widgets for its answer type.
        return  new SurveyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_surveyadapterview , parent, false));
    }
}
