package uts.sdk.modules.licenseFilePicker;

public final class R {
  private R() {
  }
}
