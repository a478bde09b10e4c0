/*
 * Declares what a payment or earning backend provides: a name, init and destroy, support checks,
 * starting a product for a profile, prices, product details and a status message. BasePurchaser
 * supplies defaults built on a product-id array read from a property. Integer product ids are
 * indexes into that array, except the reserved id 9999, which means the optional demo product.
 * BaseEarner reports itself as an earner and stubs out the demo-product hooks.
 */
package com.jalrorel.sdk;

interface MonetizationProvider {

  String getName();

  public abstract void init();

  public abstract void destroy();

  boolean isSupported();

  boolean isProductSupported(int _prodID);

  boolean start(int _prodID, YourCraftProfile _profile, String arg);

  String getMessage();

  boolean isEarner();

  String getPrice(int _prodID);

  ProductDetails getProductDetails(int _prodID);

  public static final String WAIT_SCREEN_PRP =
      new String(new byte[]{108, 105, 98, 46, 109, 111, 110, 101, 116, 95, 119, 97, 105, 116, 95,
          100, 108, 103});

  public static final String SHOW_ERRORS_PRP =
      new String(new byte[]{
          108, 105, 98, 46, 109, 111, 110, 101, 116, 95, 115, 104, 111, 119, 95, 101, 114, 114, 111,
          114, 115});

  public static final String SHOW_SUCCESS_PRP =
      new String(new byte[]{
          108, 105, 98, 46, 109, 111, 110, 101, 116, 95, 115, 104, 111, 119, 95, 115, 117, 99, 99,
          101, 115, 115});

  public abstract static class BasePurchaser implements MonetizationProvider {

    protected String[] products = null;

    private String message = null;

    private ProductDetails[] productsDetails = null;

    protected String demoProduct = null;

    public boolean isEarner() {
      return false;
    }

    public boolean isSupported() {
      return products != null;
    }

    public boolean isProductSupported(int _prodID) {
      try {
        // 9999 selects the demo product; other ids index products, and a negative or too-large id
        // throws, which is caught and gives false.
        return (_prodID == 9999)
            ? demoProduct != null
            : products != null && products[_prodID] != null;
      } catch (Exception e) {
        return false;
      }
    }

    public String getPrice(int _prodID) {
      return null;
    }

    public String getMessage() {
      return this.message;
    }

    public ProductDetails getProductDetails(int _prodID) {
      ProductDetails res = null;
      try {
        // Bounds are checked here, so a missing array or a bad id gives null.
        if (productsDetails != null && (_prodID >= 0) && (productsDetails.length > _prodID)) {
          res = productsDetails[_prodID];
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      return res;
    }

    protected boolean parseProducts(String strOpt) {
      products = parseProductsString(strOpt);
      return products != null;
    }

    /**
     * Reads the property named by strOpt and splits it on commas. Empty entries become null, so
     * their indexes remain but isProductSupported reports them false. If every entry is empty, the
     * result is null.
     */
    protected String[] parseProductsString(String strOpt) {
      String[] _products = null;
      if (strOpt != null) {
        final String strProperty = Strings.getProperty(strOpt);
        if (strProperty != null) {
          try {
            _products = Utils.splitString(strProperty, ',');
            boolean _found = false;
            for (int i = 0; i < _products.length; i++) {
              if (_products[i] == null || _products[i].length() <= 0) {
                _products[i] = null;
              } else _found = true;
            }
            if (!_found) _products = null;
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
      return _products;
    }

    protected String[] getProducts() {
      return this.products;
    }

    protected void resetProducts() {
      this.products = null;
    }

    protected void resetDemoProduct() {
      this.demoProduct = null;
    }

    protected void setMessage(String message) {
      this.message = message;
    }

    /**
     * Reverse of getProduct: the demo id maps to 9999, otherwise the first matching index. It
     * gives -1 when there is no match, and also when products is null, because the exception is
     * caught.
     */
    public int getProductLIBID(String productID) {
      int _prodID = -1;
      try {
        if ((demoProduct != null && demoProduct.equals(productID))) _prodID = 9999;
        else
          for (int i = 0; i < products.length; i++)
            if (productID.equals(products[i])) {
              _prodID = i;
              break;
            }
      } catch (Exception e) {
      }
      return _prodID;
    }

    public String getProduct(int _prodID) {
      String res = null;
      // isProductSupported is checked first, so the array index here is valid.
      if (isProductSupported(_prodID)) res = (_prodID == 9999) ? demoProduct : products[_prodID];
      return res;
    }

    protected boolean parseDemoProduct(String strOpt) {
      demoProduct = Strings.getProperty(strOpt);
      // An empty property is treated as absent.
      if (demoProduct != null && demoProduct.length() == 0) demoProduct = null;
      return demoProduct != null;
    }

    protected void setProductsDetails(ProductDetails[] values, int iExpire) {
      // Keeps one arrayCopy result here and hands the result of a separate arrayCopy call, with
      // iExpire, to MonetizationProfile.
      productsDetails = ProductDetails.arrayCopy(values);
      MonetizationProfile.setProductsDetails(ProductDetails.arrayCopy(values), iExpire);
    }
  }

  public abstract static class BaseEarner extends BasePurchaser {

    /**
     * Earners override this to true, while the demo hooks below report no support.
     */
    public boolean isEarner() {
      return true;
    }

    public boolean isDemoProductSupported() {
      return false;
    }

    public boolean startDemoProduct(String id) {
      return false;
    }
  }
}
