/*
 * Builds a developer screen of buttons, each wired in onCreateView to one test or maintenance
 * routine. Most buttons pass the fragment's context and the shared outputWindow layout to a static
 * test runner so results can appear on screen. The view-count transfer, ad cleanup, ad deletion,
 * show-ad and frame-cleanup buttons run actions that are not given outputWindow. The AdEngine
 * singleton is fetched and given the activity after the handlers are attached. This works because
 * the show-ad listener reads adEngine only when it is pressed.
 */
package com.telnotia.android.profile.components;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.telnotia.android.R;
import com.telnotia.android.ads.AdEngine;
import com.telnotia.android.ads.OlAds.OlAdsCleanup;
import com.telnotia.android.cleanUp.CleanUp;
import com.telnotia.android.db.viewcDB.ViewcUtil;
import com.telnotia.android.file.InternalFileHandler;
import com.telnotia.android.test.AdmCryptoTest;
import com.telnotia.android.test.Base64Test;
import com.telnotia.android.test.CryptoTest;
import com.telnotia.android.test.EncFileTest;
import com.telnotia.android.test.EncryptionTest;
import com.telnotia.android.test.FullScrTest;
import com.telnotia.android.test.IpCheckerTest;
import com.telnotia.android.test.JsonSorterTest;
import com.telnotia.android.test.LocaleTest;
import com.telnotia.android.test.MiscTest;
import com.telnotia.android.test.NumUtilTest;
import com.telnotia.android.test.PostDownloaderTest;
import com.telnotia.android.test.PostExporterTest;
import com.telnotia.android.test.RandomWeightedTEST;
import com.telnotia.android.test.SampleTest;
import com.telnotia.android.test.TextCompressorTest;
import com.telnotia.android.test.UploadAPostTest;
import com.telnotia.android.test.tools.PerformanceEvaluator;

/**
 * A simple {@link Fragment} subclass with buttons that run test routines.
 */
public class ProfilePostTestFragment extends Fragment {


    /**
     * Each button is bound in onCreateView and receives exactly one listener from its matching
     * handle_ method.
     */
    Button enc_btn, crypto_test_btn, delet_test_btn, show_ad_btn, encF_btn, w_random_btn, post_downloader_btn, post_exporter_btn, ipChecker_btn, upload_a_post_btn, num_util_btn, fullscrBtn, base64btn, delAdsBtn, textCompressBtn, adsCleanupBtn, admCryptoLocalBtn, admCryptoBtn, jsonSortBtn, viewcUtilBtn, localeBtn, performBtn, sample_btn;
    String TAG = "Pr Test";

    /**
     * This is the shared output area handed to every routine that reports on screen. The listeners
     * read this field when clicked, not when attached.
     */
    LinearLayout outputWindow;

    AdEngine adEngine;
    public ProfilePostTestFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile_post_test, container, false);

        enc_btn = view.findViewById(R.id.prTestBtn);
        crypto_test_btn = view.findViewById(R.id.prTestBtn1);
        delet_test_btn = view.findViewById(R.id.prTestBtn2);
        show_ad_btn = view.findViewById(R.id.prTestBtn3);
        encF_btn = view.findViewById(R.id.prTestBtn4);
        w_random_btn = view.findViewById(R.id.prTestBtn5);
        post_downloader_btn = view.findViewById(R.id.prTestBtn6);
        post_exporter_btn = view.findViewById(R.id.prTestBtn7);
        ipChecker_btn = view.findViewById(R.id.prTestBtn8);
        upload_a_post_btn = view.findViewById(R.id.prTestBtnPostUpload);
        num_util_btn = view.findViewById(R.id.prTestBtnNumUtil);
        fullscrBtn = view.findViewById(R.id.prTestBtnFullScr);
        base64btn = view.findViewById(R.id.prTestBtnBase64);
        delAdsBtn = view.findViewById(R.id.prTestBtnDelAds);
        textCompressBtn = view.findViewById(R.id.prTestBtnTextCompress);
        adsCleanupBtn = view.findViewById(R.id.prTestBtnAdsCleanup);
        admCryptoLocalBtn = view.findViewById(R.id.prTestBtnAdmCryptoLocal);
        admCryptoBtn = view.findViewById(R.id.prTestBtnAdmCrypto);
        jsonSortBtn = view.findViewById(R.id.prTestJsonSort);
        viewcUtilBtn = view.findViewById(R.id.prTestViewCUtil);
        localeBtn = view.findViewById(R.id.prTestLocale);
        performBtn = view.findViewById(R.id.prTestPerform);
        sample_btn = view.findViewById(R.id.prTestBtn42);

        outputWindow = view.findViewById(R.id.TestOutPutView);



        //test handlers
        handle_enc_btn_press();
        handle_crypto_btn_press();
        handle_delete_btn_press();
        handle_ad_btn_press(view);
        handle_encF_btn_press();
        handle_w_random_btn_press();
        handle_post_downloader_btn_press();
        handle_post_exporter_btn_press();
        handle_ipChecker_btn_press();
        handle_upload_a_post_btn_press();
        handle_num_util_btn_press();
        handle_full_scr_btn_press();
        handle_base64_btn_press();
        handle_delads_btn_press();
        handle_text_compress_btn_press();
        handle_ads_cleanup_btn_press();
        handle_adm_crypto_local_btn_press();
        handle_adm_crypto_btn_press();
        handle_json_sort_btn_press();
        handle_viewc_util_btn_press();
        handle_locale_btn_press();
        handle_perform_btn_press();
        handle_sample_btn_press();




        {
            // adEngine is assigned after handle_ad_btn_press has attached its listener. That order
            // works because the lambda reads the field only at click time, by which point it is
            // set.
            adEngine = AdEngine.getInstance(view.getContext());
            adEngine.setActivity(getActivity());

        }

        return view;
    }

    private void handle_sample_btn_press()
    {
        sample_btn.setOnClickListener(v -> {
            // getContext() is evaluated on each click, so a run uses whatever context the fragment
            // holds at that moment.
            SampleTest.runTests(getContext(), outputWindow);
        });
    }
    private void handle_perform_btn_press()
    {
        performBtn.setOnClickListener(v -> {
            // No context is passed here. The report comes from the single shared
            // PerformanceEvaluator instance and is drawn into outputWindow.
            PerformanceEvaluator.getInstance().showReport(outputWindow);
        });
    }
    private void handle_locale_btn_press()
    {
        localeBtn.setOnClickListener(v -> {
            LocaleTest.runTests(getContext(), outputWindow);
        });
    }
    private void handle_viewc_util_btn_press()
    {
        viewcUtilBtn.setOnClickListener(v -> {
            Context context = getContext();
            ViewcUtil viewcUtil = new ViewcUtil(context);
            // A new ViewcUtil is built per click. The transfer is not given outputWindow, so none
            // of its results appear on this screen.
            viewcUtil.transferShortViewToViewc();
        });
    }
    private void handle_json_sort_btn_press()
    {
        jsonSortBtn.setOnClickListener(v -> {
            JsonSorterTest.runTests(getContext(), outputWindow);
        });
    }
    private void handle_adm_crypto_local_btn_press()
    {
        admCryptoLocalBtn.setOnClickListener(v -> {
        });
    }
    private void handle_adm_crypto_btn_press()
    {
        admCryptoBtn.setOnClickListener(v -> {
            AdmCryptoTest.runTests(getContext(), outputWindow);
        });
    }
    private void handle_ads_cleanup_btn_press()
    {
        adsCleanupBtn.setOnClickListener(v -> {
            OlAdsCleanup cleanup = new OlAdsCleanup(getContext());
            // As with the view-count button, the cleanup gets only the context and writes nothing
            // to outputWindow.
            cleanup.cleanUpExcessAds();
        });
    }
    private void handle_text_compress_btn_press()
    {
        textCompressBtn.setOnClickListener(v -> {
            TextCompressorTest.runTests(getContext(), outputWindow);
        });
    }
    private void handle_delads_btn_press()
    {
        delAdsBtn.setOnClickListener(v -> {
            Context context = getContext();
            // Deletion goes through a test helper that receives only the context, so nothing is
            // shown in outputWindow.
            MiscTest.deleteAllAds(context);
        });
    }
    private void handle_base64_btn_press()
    {
        base64btn.setOnClickListener(v -> {
            Base64Test.runTests(getContext(), outputWindow);
        });
    }
    private void handle_full_scr_btn_press()
    {
        fullscrBtn.setOnClickListener(v -> {
            FullScrTest.runTests(getContext(), outputWindow);
        });
    }
    private void handle_num_util_btn_press()
    {
        num_util_btn.setOnClickListener(v -> {
            NumUtilTest.runTests(getContext(), outputWindow);
        });
    }
    private void handle_upload_a_post_btn_press()
    {
        upload_a_post_btn.setOnClickListener(v -> {
            UploadAPostTest.runTests(getContext(), outputWindow);
        });
    }

    private void handle_ipChecker_btn_press()
    {
        ipChecker_btn.setOnClickListener(v -> {
            IpCheckerTest.runTests(getContext(), outputWindow);
        });
    }
    private void handle_post_exporter_btn_press()
    {
        post_exporter_btn.setOnClickListener(v -> {
            // This button exports posts through exportAllPosts, which takes the same context and
            // output pair as the test runners.
            PostExporterTest.exportAllPosts(getContext(), outputWindow);
        });
    }
    private void handle_post_downloader_btn_press()
    {
        post_downloader_btn.setOnClickListener(v -> {
            PostDownloaderTest.runPostDownloadTest(getContext(), outputWindow);
        });
    }

    private void handle_w_random_btn_press()
    {
        w_random_btn.setOnClickListener(v -> {
            // The value 4 is passed straight through to the weighted random test along with
            // outputWindow.
            RandomWeightedTEST.test_weighted_random(4, outputWindow);
        });
    }
    private void handle_encF_btn_press()
    {
        encF_btn.setOnClickListener(v -> {
            // Unlike the static runners, this creates a new EncFileTest instance on each click. It
            // also passes outputWindow before the context.
            new EncFileTest().run_test(outputWindow, getContext());
        });
    }
    //================================
    private void handle_ad_btn_press(View view)
    {

        show_ad_btn.setOnClickListener(v -> {
            // showAnAd receives the clicked button v, not the fragment view handed to this method.
            adEngine.showAnAd(v);
        });
    }
    private void handle_delete_btn_press()
    {

        delet_test_btn.setOnClickListener(v -> {
            {
                // Both helpers use the clicked view's context. Cleanup runs before the internal
                // directory tree is printed, so the printout reflects the state after cleanup.
                new CleanUp(v.getContext()).cleanUpGeneratedFrames("");
                new InternalFileHandler(v.getContext()).printInternalDirectoryTree();
            }
        });
    }
    public void handle_crypto_btn_press()
    {
        crypto_test_btn.setOnClickListener(v -> {
            // This and the encryption test each create a new instance per click and receive only
            // outputWindow, with no context.
            new CryptoTest().run_test(outputWindow);
        });
    }
    public  void  handle_enc_btn_press() {

        enc_btn.setOnClickListener(v -> {

            new EncryptionTest().run_test(outputWindow);
        });
    }


}
