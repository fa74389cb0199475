package pro.rnds.appmediator;

public final class R {
  private R() {}
}
