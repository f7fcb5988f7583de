/*
 * Fills a list with the PDFs found in one folder of external storage, rescanned on each resume.
 * loadDocuments fills the documents list and builds the adapter rows from it in the same order.
 * That shared order lets onItemClick map a tapped position straight to its file and hand the
 * file's absolute path to EcgPdfVwAct2.
 */
package com.braveto.w22.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.w22.activity.EcgPdfVwAct2;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Left-menu "documents" page: the PDF documents the app has saved in the helo folder of external
 * storage (the ECG reports), newest first. A tap opens one in EcgPdfVwAct2.
 */
public class MyDocumentFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Relative to the root of external storage, so the full path is that root plus "/helo".
     */
    private static final String DIR_NAME = "helo";

    private ListView lv_document;
    private TextView tv_empty;
    /**
     * Shared between loadDocuments and onItemClick; its index must stay in step with the adapter
     * rows, so rows and files are built from the same loop.
     */
    private final List<File> documents = new ArrayList<File>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_document_own, container, false);
        lv_document = (ListView) view.findViewById(R.id.lv_my_document);
        tv_empty = (TextView) view.findViewById(R.id.tv_my_document_empty);
        // The empty view shows when the folder is missing or holds no PDFs, since the adapter then
        // has zero rows.
        lv_document.setEmptyView(tv_empty);
        lv_document.setOnItemClickListener(this);
        return view;
    }

    /**
     * Read again on every return to the page, so a report saved meanwhile shows up.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadDocuments();
    }

    private void loadDocuments() {
        // Cleared first, or every resume would append the same files again and shift positions
        // against the rows.
        documents.clear();
        File dir = new File(Environment.getExternalStorageDirectory(), DIR_NAME);
        // listFiles returns null when the folder does not exist or cannot be read; the list then
        // stays empty.
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Lower-casing the name makes "REPORT.PDF" match as well; folders and other file
                // types are dropped.
                return file.isFile() && file.getName().toLowerCase().endsWith(".pdf");
            }
        });
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {
                    long l = lhs.lastModified();
                    long r = rhs.lastModified();
                    // Descending by modification time: lhs at 200 and rhs at 100 gives -1, so the
                    // newer lhs sorts first. Long values are compared rather than subtracted, so
                    // no int overflow occurs.
                    return l < r ? 1 : (l == r ? 0 : -1);
                }
            });
            documents.addAll(Arrays.asList(files));
        }
        List<String> rows = new ArrayList<String>();
        for (File file : documents) {
            // Each row shows the name on one line and the modification time on the next, e.g.
            // "ecg.pdf\n2020-01-31 09:05".
            rows.add(file.getName() + "\n"
                    + DateFormat.format("yyyy-MM-dd HH:mm", file.lastModified()));
        }
        // A fresh adapter on each load replaces the old rows at once, so the list and documents
        // never disagree.
        lv_document.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Guards against a position outside documents, such as a tap arriving after the list
        // changed.
        if (position < 0 || position >= documents.size()) {
            return;
        }
        Intent intent = new Intent(getActivity(), EcgPdfVwAct2.class);
        // The activity gets the file as an absolute path under the key "path".
        intent.putExtra("path", documents.get(position).getAbsolutePath());
        startActivity(intent);
    }
}
