package com.galdalor.ruitian.common;

/**
 * A picture added to a customer form. CustomerInfoActivity keeps a list of them; nothing reads
 * their contents.
 */
public class AddImage {
}
