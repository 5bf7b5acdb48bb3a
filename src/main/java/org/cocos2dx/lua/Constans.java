/*
 * Message codes for Message.what, and ad type and flavor strings that SlotAdsFactory matches
 * exactly.
 */
package org.cocos2dx.lua;

public class Constans {

     public static  final int	 SHOW_AD =1001;
     /**
      * Must differ from SHOW_AD so handlers can tell requests apart.
      */
     public static  final int	 load_AD = 1000;




     public static  final String  AD_TYPE_BANNER = "banner";
     public static  final String  AD_TYPE_INTERTITIALS ="Interstitials";
     public static  final String  AD_TYPE_NATIVE ="native";
     public static  final String  AD_TYPE_VEDIO ="vedio";
     public static  final String  AD_TYPE_RECTANGLE ="rectangle";


     public static  final String  AD_FLAVOUR_FACEBOOK ="facebook";

}
