/*
 * Fills one page of the emoji grid. It copies the face drawables from MyApplication's face map and
 * shows the slice that starts at currentPage * NUM. The cell after that slice always shows the
 * delete key. A page needs the face map to be ready when the adapter is built.
 */
package com.galdalor.ruitian.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the emoji panel: MyApplication.NUM faces taken in the face map's order from
 * page * NUM on, then the delete key at position NUM. Cells past the last face stay empty.
 */
public class FaceAdapter extends BaseAdapter {
    private Context context;
    private int currentPage;
    private List<Integer> faces;

    public FaceAdapter(Context context, int currentPage) {
        this.context = context;
        this.currentPage = currentPage;
        // The drawables are copied in the map's iteration order, which is the face code insertion
        // order of the LinkedHashMap, so index i here is face code i.
        this.faces = new ArrayList<Integer>(MyApplication.getInstance().getFaceMap().values());
    }

    @Override
    public int getCount() {
        // NUM face cells plus one delete cell; with NUM at 20, each page has 21 cells.
        return MyApplication.NUM + 1;
    }

    @Override
    public Object getItem(int position) {
        // The item is just the cell position; callers work out the face from it themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_face, parent, false);
        }
        ImageView faceImg = (ImageView) convertView.findViewById(R.id.face_img);
        // The last cell is the delete key on every page, however many faces the page holds.
        if (position == MyApplication.NUM) {
            faceImg.setImageResource(R.drawable.ic_face_delete);
        } else {
            // For example, page 2, cell 3 with NUM at 20 gives index 43.
            int index = currentPage * MyApplication.NUM + position;
            if (index < faces.size()) {
                faceImg.setImageResource(faces.get(index));
            } else {
                // A cell past the last face is cleared so that a recycled view does not keep an
                // earlier face.
                faceImg.setImageDrawable(null);
            }
        }
        return convertView;
    }
}
