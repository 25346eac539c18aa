/*
 * Used as an Html.TagHandler, turns list markup into plain text: each opening li appends a bullet
 * and a space, and each closing ul appends a newline.
 */
package com.ixtadex.nvkc.services;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

public class TagHandler implements Html.TagHandler
{

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equals("ul") && !opening)
        {
            output.append("\n");
        }
        if (tag.equals("li") && opening)
        {
            output.append("\u2022 ");
        }
    }
}
