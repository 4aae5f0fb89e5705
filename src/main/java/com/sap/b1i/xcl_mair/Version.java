package com.sap.b1i.xcl_mair;

/**
<p>Version class.</p>
 */

public class Version {
  private static final String archive     ="com.sap.b1i.xcl_mair";
  private static final String LIB_VERS = "2.1.4";

  private static String version = null;

  /**
   * Returns the version string for Xcelerator tools<br>
   * @return the current version
   */
  static public String getVersion() {
    if(version == null) {
      String tStamp = "<n/a>";
      Package pkg = Package.getPackage(archive);
      if(pkg != null) {
        tStamp = pkg.getImplementationTitle();
      }
      version = LIB_VERS + " (" + tStamp + ")";
    }
    return version;
  }



}
