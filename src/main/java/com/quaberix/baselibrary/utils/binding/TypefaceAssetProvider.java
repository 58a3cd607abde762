/*
 * Loads Typeface objects from the assets fonts folder and keeps them in one shared in-memory cache
 * keyed by font name. The load method checks the cache first and only reads the asset on a miss,
 * then stores the result. Later calls for the same name reuse that Typeface until clear empties
 * the cache.
 */
package com.quaberix.baselibrary.utils.binding;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;
import java.util.LinkedHashMap;

public class TypefaceAssetProvider implements TypefaceLoader {


    private final static String FONT_PATH = "fonts";
    private LinkedHashMap<String , Typeface> mCache = new LinkedHashMap<>();

    private TypefaceAssetProvider() { }
    public static TypefaceAssetProvider getInstance(){
        return CREATOR.sInstance;
    }

    @Override
    public Typeface load(Context context, String fontName) {

        Typeface typeface = get(fontName);

        if(typeface == null){
            typeface = read(context , fontName);
            put(typeface , fontName);
        }

        return typeface;
    }

    public void clear(){
        mCache.clear();
    }

    void put(Typeface typeface , String fontName){
        mCache.put(fontName , typeface);
    }

    Typeface get(String fontName){
        return mCache.get(fontName);
    }

    Typeface read(Context context , String fontName){
        return Typeface.createFromAsset(context.getAssets(), getAbsolutePath(fontName));
    }

    /**
     * A name such as "Title.ttf" becomes "fonts/Title.ttf", relative to the assets root.
     */
    private String getAbsolutePath(String fontName){
        return FONT_PATH + File.separator + fontName;
    }

    private static final class CREATOR {
        private final static TypefaceAssetProvider sInstance = new TypefaceAssetProvider();
    }
}
