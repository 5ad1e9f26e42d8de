package com.galdalor.ruitian.Fragment;

/**
 * 竞品广宣
 */
public class CometeGuangxuan extends CompeteBaseFragement{
}
