/*
 * Describes one rectangle of a shared texture image and how MultiTex crops, scales, repeats and
 * aligns it, with separate fit and scale for landscape views, wider than tall, and portrait views.
 */
package com.pririlix.livewallpapercore;

public class TextureImageMapping {
    public int left;
    public int bot;
    public int width;
    public int height;
    
    // LANDSCAPE
    public Fit fitLandscape = Fit.NATIVE;
    public CropAnchor cropAnchorLandscape = CropAnchor.ANCHOR_CENTER;
    public float scaleLandscape = 1.0f;
    
    // PORTRAIT
    public Fit fitPortrait = Fit.NATIVE;
    public CropAnchor cropAnchorPortrait = CropAnchor.ANCHOR_CENTER;
    public float scalePortrait = 1.0f;
    
    /**
     * Horizontal alignment reads LEFT, CENTER or RIGHT, vertical reads TOP, CENTER or BOTTOM;
     * other values leave the offset at zero.
     */
    public Alignment alignmentHorizontal = Alignment.LEFT;
    public Alignment alignmentVertical = Alignment.BOTTOM;
    
    /**
     * With repeatY, the crop height becomes region height minus view height, which can be
     * negative.
     */
    public boolean repeatY = false;
    public boolean repeatX = false;
    
	public boolean scaleToFit = false;
	
    public enum CropAnchor {
        ANCHOR_TOP_MIDDLE, ANCHOR_TOP_LEFT, ANCHOR_TOP_RIGHT, 
        ANCHOR_BOTTOM_MIDDLE, ANCHOR_BOTTOM_LEFT, ANCHOR_BOTTOM_RIGHT, 
        ANCHOR_CENTER
    }
    
    public enum Fit {
        MATCH_HEIGHT, MATCH_WIDTH, FILL, NATIVE
    }
    
    public enum Alignment {
        FILL, CENTER, LEFT, RIGHT, TOP, BOTTOM
    }
}
