/*
 * Shows three cascading spinners for choosing why a post is reported; the post id arrives through
 * the fragment arguments. populateData fills two in-memory maps, and the category spinner lists
 * the first map's keys. Each selection rebuilds the next spinner's adapter from the matching map
 * entry. Choosing a category also attaches the listener that drives the third spinner, so the
 * levels fill in order.
 */
package com.telnotia.android.reportPost;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.telnotia.android.R;

import java.util.HashMap;
import java.util.Map;

public class ReportPostFragment extends Fragment {

    private static final String ARG_POST_ID = "post_id";
    private String post_id;
    private Spinner spinnerCategory, spinnerSubcategory, spinnerSubSubcategory;
    private Button btnSubmit;
    /**
     * Maps each category to its subcategories; subSubcategories maps those subcategories to the
     * third level, so its keys must match the values stored here.
     */
    private final Map<String, String[]> subcategories = new HashMap<>();
    private final Map<String, String[]> subSubcategories = new HashMap<>();


    /**
     * Stores the id in the argument Bundle rather than a constructor, so the framework can restore
     * it when it recreates the fragment; onCreate reads it back.
     */
    public static ReportPostFragment newInstance(String post_id) {
        ReportPostFragment fragment = new ReportPostFragment();
        Bundle args = new Bundle();
        args.putString(ARG_POST_ID, post_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            post_id = getArguments().getString(ARG_POST_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.report_post_view, container, false);

        spinnerCategory = view.findViewById(R.id.report_spinner_category);
        spinnerSubcategory = view.findViewById(R.id.report_spinner_subcategory);
        spinnerSubSubcategory = view.findViewById(R.id.report_spinner_sub_subcategory);
        btnSubmit = view.findViewById(R.id.report_btn_submit);

        // Runs on every view creation; put replaces existing keys, so repeated runs leave the maps
        // unchanged instead of duplicating entries.
        populateData();

        // Category order follows the HashMap key set, not the order of the put calls in
        // populateData.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                getContext(),
                android.R.layout.simple_spinner_item,
                subcategories.keySet().toArray(new String[0])
        );
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCategory.setAdapter(adapter);
        spinnerCategory.setOnItemSelectedListener(new CustomItemSelectedListener() {
            @Override
            public void onItemSelected(String selectedItem) {
                updateSubcategorySpinner(selectedItem);
            }
        });

        return view;
    }

    private void populateData() {
        subcategories.put("Spam or Misleading", new String[]{"Scams", "Misleading Metadata"});
        subcategories.put("Hate Speech", new String[]{"Racial Discrimination", "Religious Intolerance"});

        subSubcategories.put("Scams", new String[]{"Fake Giveaways", "Phishing Links"});
        subSubcategories.put("Misleading Metadata", new String[]{"Deceptive Titles", "Clickbait Thumbnails"});
        subSubcategories.put("Racial Discrimination", new String[]{"Hate Comments", "Propaganda"});
        subSubcategories.put("Religious Intolerance", new String[]{"Offensive Speech", "Blasphemy"});
    }

    /**
     * An unknown parent falls back to an empty array, which leaves the subcategory spinner empty
     * instead of failing; each call replaces the previous listener.
     */
    private void updateSubcategorySpinner(String selectedParent) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                getContext(),
                android.R.layout.simple_spinner_item,
                subcategories.getOrDefault(selectedParent, new String[] {})
        );
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSubcategory.setAdapter(adapter);

        spinnerSubcategory.setOnItemSelectedListener(new CustomItemSelectedListener() {
            @Override
            public void onItemSelected(String selectedItem) {
                updateSubSubcategorySpinner(selectedItem);
            }
        });
    }

    private void updateSubSubcategorySpinner(String selectedParent) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                getContext(),
                android.R.layout.simple_spinner_item,
                subSubcategories.getOrDefault(selectedParent, new String[] {})
        );
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSubSubcategory.setAdapter(adapter);
    }

    /**
     * Adapts the spinner callback to a single string by reading the adapter item at the chosen
     * position and passing its toString value to the abstract method. A cleared selection does
     * nothing, so the child spinners keep their last lists.
     */
    abstract class CustomItemSelectedListener implements AdapterView.OnItemSelectedListener  {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String selectedItem = parent.getItemAtPosition(position).toString();
            onItemSelected(selectedItem);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing
        }

        public abstract void onItemSelected(String selectedItem);
    }

}
