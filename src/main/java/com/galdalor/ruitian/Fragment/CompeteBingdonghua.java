/*
 * Subclass of CompeteBaseFragement that adds no members of its own.
 */
package com.galdalor.ruitian.Fragment;

public class CompeteBingdonghua extends CompeteBaseFragement{
}
