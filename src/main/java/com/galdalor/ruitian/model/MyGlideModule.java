/*
 * An empty annotated AppGlideModule, which lets Glide's annotation processor build the app-wide
 * Glide setup with its default options.
 */
package com.galdalor.ruitian.model;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public final class MyGlideModule extends AppGlideModule
{
}
