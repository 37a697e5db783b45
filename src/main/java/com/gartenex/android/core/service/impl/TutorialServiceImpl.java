/*
 * Builds the tutorial model from a JSON raw resource bundled with the app. getTutorial reads the
 * whole resource into memory, decodes it as UTF-8, and hands the "pages" part to Jackson and the
 * "navigation" part to a recursive org.json walk. The pages end up keyed by id in a SparseArray,
 * and the navigation becomes a Tree whose nodes point to their parents. Any read or parse failure
 * is logged and getTutorial returns null instead of throwing.
 */
package com.gartenex.android.core.service.impl;

import android.content.Context;
import android.util.SparseArray;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.gartenex.android.R;
import com.gartenex.android.core.service.TutorialService;
import com.gartenex.android.core.service.model.Tutorial;
import com.gartenex.android.core.service.model.TutorialNavigationItem;
import com.gartenex.android.core.service.model.TutorialPage;
import com.gartenex.android.core.util.Log;
import com.gartenex.android.core.util.Tree;
import com.google.inject.Inject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TutorialService implementation
 */
public class TutorialServiceImpl implements TutorialService {
    private final Context mContext;

    @Inject
    public TutorialServiceImpl(Context context) {
        mContext = context;
    }

    @Override
    public Tutorial getTutorial() {
        byte[] data = readTutorialResourceData();
        if (data != null) {
            try {
                String jsonContent = new String(data, "UTF-8");
                JSONObject root = new JSONObject(jsonContent);

                // getString on an array value returns its JSON text, which parsePages then parses
                // again with Jackson.
                SparseArray<TutorialPage> pages = parsePages(root.getString("pages"));

                // The top navigation object is parsed with no parent, so it becomes the tree's
                // root.
                Tree.Node<TutorialNavigationItem> navigationRoot = parseNavigationNode(root.getJSONObject("navigation"), null);

                return new Tutorial(pages, new Tree<TutorialNavigationItem>(navigationRoot));
            } catch (Exception e) {
                Log.e("Failed to parse tutorial json", e);
            }
        }
        return null;
    }

    /**
     * Read tutorial content from raw resource
     * @return tutorial content as raw data
     */
    private byte[] readTutorialResourceData() {
        InputStream in = null;
        try {
            in = mContext.getResources().openRawResource(R.raw.tutorial);

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The resource is copied in 1024-byte chunks until read returns -1, so its size needs
            // to be known in advance.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }

            return out.toByteArray();
        } catch (IOException e) {
            Log.e("Failed to read tutorial content", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e("Failed to close resource input stream", e);
                }
            }
        }
        // Reached only after a read failure; getTutorial treats null as no tutorial.
        return null;
    }

    /**
     * Parse tutorial pages
     *
     * @param json json data to parse
     * @return parsed tutorial pages
     */
    private SparseArray<TutorialPage> parsePages(String json) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        TypeFactory typeFactory = TypeFactory.defaultInstance();

        // The text is parsed into a list of TutorialPage objects before they are keyed by id.
        List<TutorialPage> pages = mapper.readValue(json.getBytes(), typeFactory.constructCollectionType(ArrayList.class, TutorialPage.class));

        SparseArray<TutorialPage> result = new SparseArray<TutorialPage>();
        for(TutorialPage page : pages) {
            // Pages are keyed by their id; with a duplicate id the later page replaces the earlier
            // one.
            result.put(page.getId(), page);
        }

        return result;
    }

    /**
     * Parse navigation node
     * @param node navigation content to parse
     * @param parent parent node
     * @return parsed navigation node
     */
    private Tree.Node<TutorialNavigationItem> parseNavigationNode(JSONObject node, Tree.Node<TutorialNavigationItem> parent) throws JSONException {
        TutorialNavigationItem navigationItem = new TutorialNavigationItem();
        // title, page, canGoBack and timeout are required; a missing or mistyped one throws
        // JSONException, which getTutorial catches.
        navigationItem.setTitle(node.getString("title"));
        navigationItem.setPageId(node.getInt("page"));
        navigationItem.setCanGoBack(node.getBoolean("canGoBack"));
        navigationItem.setTimeOut(node.getInt("timeout"));
        Tree.Node<TutorialNavigationItem> navigationNode = new Tree.Node<TutorialNavigationItem>(navigationItem);

        // The parent link is set before the children are parsed, and each child gets this node as
        // its parent.
        navigationNode.setParent(parent);

        // items is optional; a node without it is a leaf. Children are added in array order, and
        // each one is parsed recursively, so a root with two items that each hold one item gives a
        // tree three levels deep.
        if(node.has("items")) {
            JSONArray items = node.getJSONArray("items");
            for(int i = 0; i < items.length(); i++) {
                Tree.Node<TutorialNavigationItem> childNode = parseNavigationNode(items.getJSONObject(i), navigationNode);
                navigationNode.addChild(childNode);
            }
        }
        return navigationNode;
    }
}
