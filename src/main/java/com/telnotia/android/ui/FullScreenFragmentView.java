/*
 * Presents a full-screen popup for reporting a post: a title bar with a close button, and a form
 * whose three spinners narrow down a category, subcategory and sub-subcategory from two
 * string-array maps. Selections flow through nested spinner listeners into the category,
 * subCategory and subSubCategory fields. The submit button reads those fields when clicked and
 * saves a report through ReportPost. A selection in one spinner rebuilds the adapter and listener
 * of the next, so the levels are wired top down, in order.
 */
package com.telnotia.android.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Layout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telnotia.android.Log.Log;
import com.telnotia.android.R;
import com.telnotia.android.reportPost.ReportPost;
import com.telnotia.android.videoPlayer.ShortsData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FullScreenFragmentView {

    private static String TAG = FullScreenFragmentView.class.getSimpleName();
    /**
     * Used for the spinner adapters, ReportPost and toasts; showFullScreenFragmentView uses its
     * own context parameter for inflation and the label string.
     */
    Context context;
    /**
     * The three selection fields hold the last text each spinner reported. All listeners and the
     * submit handler share them, and nothing resets them between popups shown by the same
     * instance.
     */
    private String category = "";
    private String subCategory = "";
    private String subSubCategory = "";
    private String post_id = "";

    public FullScreenFragmentView(Context context){
        this.context = context;
    }


    /*
    call sequence:
    1. call the fragment with Title and Report view.
    2. publish report_view by selecting report_post_view.xml
    3. call initialization for report based fields and pass report_post_view object.
    4. return to calling functions.
     */
    public void showFullScreenFragmentView(Context context, View anchor, String title, ShortsData shortsData){
        Log.d(TAG," triggered:");
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        // Inflate a custom view using layout inflater
        View view = inflater.inflate(R.layout.full_screen_fragment_base,null);
        TextView tvTitle = view.findViewById(R.id.full_scr_frg_title);
        tvTitle.setText(title);
        // A new PopupWindow is made on each call; only the close listener and the submit handler
        // hold it, and both dismiss it.
        PopupWindow popupWindow = new PopupWindow(context);
        popupWindow.setContentView(view);
        popupWindow.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        // Set a click listener for the popup window close button
        ImageView closeButton = view.findViewById(R.id.full_scr_frg_close_btn);
        closeButton.setOnClickListener(e->{
            // Dismiss the popup window
            popupWindow.dismiss();
        });

        RelativeLayout relativeLayout = view.findViewById(R.id.full_scr_frg_rel);
        // Inflating with the parent but attachToRoot false gives the form RelativeLayout layout
        // params without adding it; it is added only after its spinners and label are set up.
        View fragmentView = inflater.inflate(R.layout.report_post_view, relativeLayout, false);
        //call initialization for report based fields and pass report_post_view object.
        report_based_initiation(fragmentView, shortsData, popupWindow);
        TextView fragmentTextView = fragmentView.findViewById(R.id.report_post_id);
        // shortsData must be non-null, since its post id is read here and in
        // report_based_initiation; the " Post id " text is joined in code rather than taken from
        // resources.
        fragmentTextView.setText(context.getString(R.string.report)+" Post id "+shortsData.getPostId());
        relativeLayout.addView(fragmentView);

        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    /**
     * Wires the report form: fills the two maps, attaches the submit handler with the post id,
     * then fills the category spinner with the sorted category names, whose listener drives the
     * lower two spinners.
     */
    private void report_based_initiation(View reportView, ShortsData shortsData, PopupWindow popupWindow){
        // Create a map to store subcategories for each category
        Map<String, String[]> subcategoryMap = new HashMap<>();
        // Create a map to store sub-subcategories for each subcategory
        Map<String, String[]> subSubcategoryMap = new HashMap<>();

        Spinner categorySpinner = reportView.findViewById(R.id.report_spinner_category);
        Spinner subCategorySpinner = reportView.findViewById(R.id.report_spinner_subcategory);
        Spinner subSubCategorySpinner = reportView.findViewById(R.id.report_spinner_sub_subcategory);
        Button reportSubmit = reportView.findViewById(R.id.report_btn_submit);

        // The maps must be filled before the category list below is copied from their keys.
        populateReportData(subcategoryMap, subSubcategoryMap);
        initiate_submit(reportSubmit, shortsData.getPostId(), popupWindow);

        // Create an ArrayList from the keys of the subcategoryMap
        ArrayList<String> categories = new ArrayList<>(subcategoryMap.keySet());
        Collections.sort(categories);

        // Create an ArrayAdapter using the list of categories
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, categories);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(adapter);

        // Set an OnItemSelectedListener for first spinner
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedText = parent.getItemAtPosition(position).toString();
                Log.d(TAG, "item selected: " + position + " " + id + " " + selectedText);
                // Stored before the subcategory spinner is rebuilt; the submit check reads this
                // field.
                category = selectedText;

                // Update the second spinner's data based on the selected category
                updateSubcategorySpinner(selectedText, subcategoryMap, subCategorySpinner, subSubcategoryMap, subSubCategorySpinner, reportSubmit);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    /**
     * post_id here is the captured parameter. category and the other two fields are read when the
     * button is clicked, not when the listener is set, so they reflect the latest selections.
     */
    private void initiate_submit(Button submitBtn, String post_id, PopupWindow popupWindow){
        submitBtn.setOnClickListener(e->{
            Log.d(TAG, "Report op: " + post_id + " " + category + " " + subCategory + " " + subSubCategory);

            // Only the placeholder category is refused; the subcategory and sub-subcategory are
            // passed as they stand, even if they are still " Select".
            if (!category.equals(" Select")) {
                ReportPost report = new ReportPost(context);
                long id = report.saveNewReportToDB(post_id, category, subCategory, subSubCategory);
                // A save that returns an id of zero or below leaves the popup open and shows no
                // message.
                if (id > 0) {
                    popupWindow.dismiss();
                    Toast.makeText(context, context.getString(R.string.successfully_reported), Toast.LENGTH_SHORT).show();
                }
            }
            else {
                Toast.makeText(context, context.getString(R.string.please_select_category), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Rebuilds the subcategory spinner for a category. It marks the submit button activated only
     * while the placeholder is chosen, sorts that category's subcategories, and installs a
     * listener that in turn rebuilds the third spinner.
     */
    private void updateSubcategorySpinner(String category, Map<String, String[]> subcategoryMap, Spinner subCategorySpinner, Map<String, String[]> subSubcategoryMap, Spinner subSubCategorySpinner, Button submit) {
        // Find the selected category's subcategories from the subcategoryMap
        if (category.equals(" Select")){
            // setActivated only toggles the button's activated view state; clicks stay enabled,
            // and the submit handler does its own placeholder check.
            submit.setActivated(true);
        }
        else{
            submit.setActivated(false);
        }
        // An unknown category gives an empty array, and so an empty spinner.
        String[] subcategories = subcategoryMap.getOrDefault(category, new String[0]);
        // Arrays.asList is backed by the array, so the sort reorders the array stored in
        // subcategoryMap itself; e.g. {" Select", "Scams or Fraud", "Misleading Metadata", "Mass
        // Advertisements"} becomes {" Select", "Mass Advertisements", "Misleading Metadata",
        // "Scams or Fraud"}.
        List<String> listSubcategory = Arrays.asList(subcategories);
        listSubcategory.sort((s, s1) -> {return s.compareTo(s1);});
        // toArray copies the sorted list into a new array for the adapter.
        subcategories = listSubcategory.toArray(new String[0]);

        // Create an ArrayAdapter for the second spinner
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, subcategories);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        subCategorySpinner.setAdapter(adapter);

        // Set an OnItemSelectedListener for second spinner
        subCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedText = parent.getItemAtPosition(position).toString();
                Log.d(TAG, "item selected: " + position + " " + id + " " + selectedText);
                // Subcategory names look up the third level in one map shared by all categories;
                // a name listed under two categories is keyed "<category>/<subcategory>".
                String key = subSubcategoryMap.containsKey(category + "/" + selectedText) ? category + "/" + selectedText : selectedText;
                updateSubSubcategorySpinner(key, subSubcategoryMap, subSubCategorySpinner);
                // The field is set after the third spinner is rebuilt; the rebuild gets its key as
                // an argument, so it does not depend on this field.
                subCategory = selectedText;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    /**
     * Rebuilds the third spinner from the entry for a key, which may be a plain subcategory name
     * or a composite "category/subcategory" key. A missing key yields an empty spinner, and the
     * placeholder key yields only " Select".
     */
    private void updateSubSubcategorySpinner(String subCategoryKey, Map<String, String[]> subSubcategoryMap, Spinner subSubCategorySpinner) {
        // Find the selected sub category's subcategories from the subSubcategoryMap
        String[] subSubcategories = subSubcategoryMap.getOrDefault(subCategoryKey, new String[0]);
        List<String> listSubSubcategory = Arrays.asList(subSubcategories);
        // Sorts the map's own array in place, as for the subcategories, so " Select" stays first.
        listSubSubcategory.sort((s, s1) -> {return s.compareTo(s1);});
        subSubcategories = listSubSubcategory.toArray(new String[0]);


        // Create an ArrayAdapter for the third spinner
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, subSubcategories);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        subSubCategorySpinner.setAdapter(adapter);
        // Set an OnItemSelectedListener for third spinner
        subSubCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedText = parent.getItemAtPosition(position).toString();
                Log.d(TAG, "item selected: " + position + " " + id + " " + selectedText);
                // The last level only records the choice; nothing further is rebuilt.
                subSubCategory = selectedText;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}

        });
    }

    /**
     * The second map is keyed by subcategory name alone, not by category; a name used under two
     * categories is keyed "<category>/<subcategory>" for all but one of them. Every list starts
     * with " Select", so the placeholder is both the default and the first entry after sorting.
     */
    private void populateReportData(Map<String, String[]> subcategoryMap, Map<String, String[]> subSubcategoryMap){
        // Populate the maps with the report categories and their subcategories.

        // Category 0: Default
        subcategoryMap.put(" Select", new String[] {" Select"});
        // Gives the placeholder subcategory its own third-level list, so choosing it shows a lone
        // " Select" rather than an empty spinner.
        subSubcategoryMap.put(" Select", new String[] {" Select"});
        // Main Category 1: Spam or Misleading
        subcategoryMap.put("Spam or Misleading", new String[] {" Select","Scams or Fraud", "Misleading Metadata", "Mass Advertisements"});
        subSubcategoryMap.put("Scams or Fraud", new String[] {" Select","Fake Giveaways", "Phishing Links", "Fake Charity Appeals"});
        subSubcategoryMap.put("Misleading Metadata", new String[] {" Select","Deceptive Titles", "Misleading Tags", "Clickbait Thumbnails"});
        subSubcategoryMap.put("Mass Advertisements", new String[] {" Select","Bot-Generated Comments", "Overuse of Ads"});

        // Main Category 2: Hate Speech or Harassment
        subcategoryMap.put("Hate Speech or Harassment", new String[] {" Select","Targeted Harassment", "Promotes Hatred", "Discriminatory Content"});
        subSubcategoryMap.put("Targeted Harassment", new String[] {" Select","Doxxing", "Cyberbullying", "Malicious Rumors"});
        subSubcategoryMap.put("Promotes Hatred", new String[] {" Select","Racial Discrimination", "Religious Intolerance", "Xenophobia"});
        subSubcategoryMap.put("Discriminatory Content", new String[] {" Select","Sexism", "Homophobia", "Transphobia"});

        // Main Category 3: Violent or Graphic
        subcategoryMap.put("Violent or Graphic", new String[] {" Select","Graphic Violence", "Disturbing Imagery", "Depictions of Crime"});
        subSubcategoryMap.put("Graphic Violence", new String[] {" Select","Depictions of Injury", "War Footage", "Murder or Executions"});
        subSubcategoryMap.put("Disturbing Imagery", new String[] {" Select","Gory Content", "Torture Scenes", "Disrespect for Corpses"});
        subSubcategoryMap.put("Depictions of Crime", new String[] {" Select","Animal Cruelty", "Violent Robberies", "Assaults"});

        // Main Category 4: Nudity or Sexual Content
        subcategoryMap.put("Nudity or Sexual Content", new String[] {" Select","Pornographic Material", "Sexual Exploitation", "Inappropriate Gestures"});
        subSubcategoryMap.put("Pornographic Material", new String[] {" Select","Explicit Videos", "Sexual Simulations", "Fetish Content"});
        subSubcategoryMap.put("Sexual Exploitation", new String[] {" Select","Non-Consensual Acts", "Child Sexual Abuse Material (CSAM)"});
        subSubcategoryMap.put("Inappropriate Gestures", new String[] {" Select","Lewd Hand Gestures", "Suggestive Movements"});

        // Main Category 5: Child Endangerment
        subcategoryMap.put("Child Endangerment", new String[] {" Select","Abuse of Minors", "Dangerous Stunts", "Exploitation"});
        subSubcategoryMap.put("Abuse of Minors", new String[] {" Select","Physical Abuse", "Emotional Abuse", "Neglect"});
        // Stored under the composite key because "Dangerous Stunts" is also a subcategory of
        // "Harmful or Dangerous Acts", whose list uses the plain key; a second plain put would
        // replace the first.
        subSubcategoryMap.put("Child Endangerment/Dangerous Stunts", new String[] {" Select","Reckless Challenges", "Encouraging Risky Behavior in Kids"});
        subSubcategoryMap.put("Exploitation", new String[] {" Select","Child Labor", "Grooming Content"});

        // Main Category 6: Terrorism or Extremism
        subcategoryMap.put("Terrorism or Extremism", new String[] {" Select","Promotion of Terrorism", "Propaganda", "Recruitment"});
        subSubcategoryMap.put("Promotion of Terrorism", new String[] {" Select","Justification of Acts", "Glorification of Events"});
        subSubcategoryMap.put("Propaganda", new String[] {" Select","Extremist Ideologies", "Threatening Messages"});
        subSubcategoryMap.put("Recruitment", new String[] {" Select","Calls for Joining Organizations", "Funding Requests"});

        // Main Category 7: Harmful or Dangerous Acts
        subcategoryMap.put("Harmful or Dangerous Acts", new String[] {" Select","Encourages Self-Harm", "Dangerous Stunts", "Unsafe Health Practices"});
        subSubcategoryMap.put("Encourages Self-Harm", new String[] {" Select","Suicide Challenges", "Eating Disorders", "Drug Abuse"});
        // Plain key reached from "Harmful or Dangerous Acts"; the "Child Endangerment" list is
        // found first under its composite key.
        subSubcategoryMap.put("Dangerous Stunts", new String[] {" Select","Fire Stunts", "High-Risk Challenges", "Unsafe Vehicle Use"});
        subSubcategoryMap.put("Unsafe Health Practices", new String[] {" Select","Fake Medical Advice", "Anti-Vaccine Propaganda"});

        // Main Category 8: Copyright Infringement
        subcategoryMap.put("Copyright Infringement", new String[] {" Select","Unauthorized Content", "Illegal Re-Uploads", "Copyright Disputes"});
        subSubcategoryMap.put("Unauthorized Content", new String[] {" Select","Pirated Movies", "Stolen Songs", "Game Footage"});
        subSubcategoryMap.put("Illegal Re-Uploads", new String[] {" Select","Content Uploaded Without Permission"});
        subSubcategoryMap.put("Copyright Disputes", new String[] {" Select","False Copyright Claims"});

        // Main Category 9: False Information
        subcategoryMap.put("False Information", new String[] {" Select","Health Misinformation", "Election Misinformation", "False Advertising"});
        subSubcategoryMap.put("Health Misinformation", new String[] {" Select","Fake Cures", "Anti-Science Claims", "False Pandemic Claims"});
        subSubcategoryMap.put("Election Misinformation", new String[] {" Select","False Voter Info", "Fake Candidate Endorsements"});
        subSubcategoryMap.put("False Advertising", new String[] {" Select","Misleading Products", "Exaggerated Claims"});

        // Main Category 10: Abuse or Exploitation
        subcategoryMap.put("Abuse or Exploitation", new String[] {" Select","Animal Abuse", "Human Trafficking", "Exploitative Acts"});
        // Leaf names that repeat, such as "Neglect" here and under "Abuse of Minors", need no
        // special key, since leaves are never used as map keys.
        subSubcategoryMap.put("Animal Abuse", new String[] {" Select","Harm to Pets", "Organized Animal Fighting", "Neglect"});
        subSubcategoryMap.put("Human Trafficking", new String[] {" Select","Selling/Buying of Individuals", "Forced Labor Content"});
        subSubcategoryMap.put("Exploitative Acts", new String[] {" Select","Non-Consensual Recordings", "Forced Servitude"});

        // Main Category 11: Other
        subcategoryMap.put("Other Inappropriate Content", new String[] {" Select","Miscellaneous Violations"});
        subSubcategoryMap.put("Miscellaneous Violations", new String[] {" Select","Disrespectful to Deceased", "Culturally Insensitive Content"});
    }


    /**
     * Builds a full-width, wrap-height TextView with 16sp text, 16-pixel padding on every side,
     * and line spacing of 1.5 extra pixels with a 1.2 multiplier; these are the same steps as
     * FullScreenView.createTextViewJustified.
     */
    public TextView createTextViewJustified(Context context, String text){
        TextView textView = new TextView(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        textView.setText(text);
        textView.setTextSize(16);
        textView.setPadding(16,16,16,16);
        textView.setLineSpacing(1.5f, 1.2f);
        // Inter-word justification exists only from API 26 (Android O); on older versions the text
        // keeps its default alignment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            textView.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }
        return textView;
    }
}
