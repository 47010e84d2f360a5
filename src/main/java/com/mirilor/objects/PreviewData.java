package com.mirilor.objects;

import android.graphics.Bitmap;

/**
 * Preview images for one item, not serialized. The layered constructor fills back, middle, front
 * and the render data, and the flat constructor fills only flat. Fields a constructor does not set
 * stay null.
 */
public class PreviewData {

    public Bitmap back;
    public Bitmap flat;
    public Bitmap middle;
    public Bitmap front;
    public RenderObject renderObject;
    public int ID;
    public boolean is3D;

    public PreviewData(Bitmap back, Bitmap middle, Bitmap front, RenderObject renderObject, int ID, boolean is3D) {
        this.back = back;
        this.middle = middle;
        this.front = front;
        this.renderObject = renderObject;
        this.ID = ID;
        this.is3D = is3D;
    }

    public PreviewData(Bitmap flat,int ID, boolean is3D) {
        this.ID = ID;
        this.is3D = is3D;
        this.flat = flat;
    }


}
