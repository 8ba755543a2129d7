/*
 * Keeps an in-memory cache of catalog products and their categories, filled from the catalog
 * manager and queried by the UI. loadContent asks the manager for the full list, which arrives on
 * the EventBus as a CategoryProductListEvent; that handler rebuilds the three maps and posts
 * CatalogLoadedEvent or NetworkError. Product details are fetched lazily through loadProduct,
 * merged when ProductProfileRetrievedEvent arrives, then announced with ProductLoadedEvent.
 * Filtering and search read the cache and reply by posting sorted result events instead of
 * returning values, so callers must be subscribed to the bus to get results.
 */
package com.solnetec.tomtom.tomtombridgeappstore.model;

import android.support.v4.util.SimpleArrayMap;

import com.solnetec.tomtom.tomtombridgeappstore.event.AutoCompleteEvent;
import com.solnetec.tomtom.tomtombridgeappstore.event.CatalogLoadedEvent;
import com.solnetec.tomtom.tomtombridgeappstore.event.CategoryFilterEvent;
import com.solnetec.tomtom.tomtombridgeappstore.event.NetworkError;
import com.solnetec.tomtom.tomtombridgeappstore.event.ProductLoadedEvent;
import com.solnetec.tomtom.tomtombridgeappstore.event.SearchEvent;
import com.melrora.app.appstore.appdirectcore.api.model.responses.ProductDetailResponse;
import com.melrora.app.appstore.appdirectcore.events.CategoryProductListEvent;
import com.melrora.app.appstore.appdirectcore.events.ProductProfileRetrievedEvent;
import com.melrora.app.appstore.appdirectcore.managers.AppDirectAPI;
import com.melrora.app.appstore.appdirectcore.managers.CatalogManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CatalogProvider
{
    /**
     * Passed to filterProducts to select every cached product instead of one category.
     */
    public static final int NO_FILTER_ID = -1;

    @SuppressWarnings("unused")
    private static String TAG = CatalogProvider.class.getSimpleName();

    /**
     * Lazily created single instance shared by every caller of getInstance.
     */
    private static CatalogProvider provider;

    private CatalogManager catalogManager;

    /**
     * When null, eligibleToLoad treats the cache as due for a reload.
     */
    private Date lastUpdate = null;

    /**
     * Category id to the products in that category; a product appears in one list for each
     * category it belongs to, as the same object stored in products.
     */
    private SimpleArrayMap<Integer, List<Product>> productMap;

    /**
     * Category id to Category; the first Category object seen for an id is kept and later ones
     * with that id are ignored.
     */
    private Map<Integer, Category> categories;

    /**
     * Product id to Product; these objects are shared by reference with the productMap lists and
     * with posted events.
     */
    private Map<Integer, Product> products;

    /**
     * Registers with the default EventBus so the onEvent handlers receive the catalog manager's
     * results; the isRegistered check keeps the bus from rejecting a second registration.
     */
    private CatalogProvider()
    {
        EventBus bus = EventBus.getDefault();
        if (!bus.isRegistered(this))
        {
            bus.register(this);
        }

        catalogManager = CatalogManager.getInstance();
        products = new HashMap<>(0);
        categories = new HashMap<>(0);
        productMap = new SimpleArrayMap<>(0);
    }

    public static CatalogProvider getInstance()
    {
        if (provider == null)
        {
            provider = new CatalogProvider();
        }
        return provider;
    }

    /**
     * Linear scan for the first product whose name equals name exactly, where a null name matches
     * a product with a null name. Returns null when nothing matches; with duplicate names, HashMap
     * iteration order decides which one is returned.
     */
    public Product getProduct(String name)
    {
        Product product = null;
        List<Product> productList = new ArrayList<Product>(products.values());

        for(Product p : productList) {
            if(name == null ? p.getName() == null : name.equals(p.getName())) {
                product = products.get(p.getId());
                break;
            }
        }
        return product;
    }

    /**
     * Posts ProductLoadedEvent at once when the details are already cached, otherwise starts a
     * detail request whose reply arrives in onEvent(ProductProfileRetrievedEvent). Expects id to
     * be present in products from the catalog list.
     */
    public void loadProduct(int id)
    {
        Product product = products.get(id);

        if (product.isFullyLoaded())
        {
            EventBus.getDefault().post(new ProductLoadedEvent(product, false));
        }
        else
        {
            requestProduct(id);
        }
    }

    /**
     * Returns the cached list itself, so changes made by the caller alter the cache; an unknown id
     * gives a new empty list.
     */
    public List<Product> getProducts(int categoryId)
    {
        List<Product> products = productMap.get(categoryId);
        if (products == null)
        {
           products = new ArrayList<>(0);
        }
        return products;
    }

    /**
     * A null category gives null rather than an empty list; otherwise the lookup is delegated by
     * id.
     */
    public List<Product> getProducts(Category category)
    {
        List<Product> products = null;
        if (category == null)
        {
            return null;
        }
        else
        {
            products = getProducts(category.getId());
        }

        return products;
    }

    /**
     * Fresh copy of all products sorted by Product's natural order; searchForProduct relies on
     * this ordering.
     */
    public List<Product> getProducts()
    {
        List<Product> result = new ArrayList<Product>(products.values());
        Collections.sort(result);
        return result;
    }

    public List<Category> getCategories()
    {
        List<Category> result = new ArrayList<Category>(categories.values());
        Collections.sort(result);
        return result;
    }

    /**
     * Names only, sorted alphabetically; categories that share a name appear more than once.
     */
    public List<String> getSimpleCategories()
    {
        List<String> categoriesComplete = new ArrayList<>();

        for(Category c : categories.values()) {

            categoriesComplete.add(c.getName());
        }

        Collections.sort(categoriesComplete);
        return categoriesComplete;
    }

    public Category getCategory(int categoryId)
    {
        return categories.get(categoryId);
    }

    /**
     * Scans the sorted categories for an exact, case-sensitive name match and returns null for a
     * null name or when nothing matches.
     */
    public Category getCategory(String categoryName)
    {
        if (categoryName != null)
        {
            for (Category category : getCategories())
            {
                if (category.getName().equals(categoryName))
                {
                    return category;
                }
            }
            return null;
        }
        else
        {
            return null;
        }
    }

    /**
     * True when nothing has loaded yet or the last update fell on an earlier calendar day.
     * Example: lastUpdate on day 45 and now on day 45 of the same year gives false; day 46, or day
     * 45 of a different year, gives true.
     */
    private boolean eligibleToLoad()
    {
        boolean result = true;

        if (lastUpdate != null)
        {
            Calendar now = Calendar.getInstance();
            Calendar cacheUpdate = Calendar.getInstance();
            now.setTime(new Date());
            cacheUpdate.setTime(lastUpdate);
            result = !(now.get(Calendar.YEAR) == cacheUpdate.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == cacheUpdate.get(Calendar.DAY_OF_YEAR));
        }

        return result;
    }

    /**
     * Starts a fresh catalog fetch whose result comes back through
     * onEvent(CategoryProductListEvent).
     */
    public void loadContent()
    {
        requestProducts();
    }

    /**
     * Empties all three maps together so they never disagree about which products exist; this runs
     * before a new list is stored.
     */
    private void clearProductData()
    {
        products.clear();
        categories.clear();
        productMap.clear();
    }

    /**
     * True once a catalog list with at least one product has been stored.
     */
    public boolean productsLoaded()
    {
        return (products.size() > 0);
    }

    public synchronized void requestProduct(int productId)
    {
        catalogManager.loadProductDetails(productId);
    }

    public synchronized void requestProducts()
    {
        catalogManager.getAllProducts(AppDirectAPI.Order.NAME, 100);
    }

    /**
     * Copies either one category's list or all products into a new list, so the in-place sort done
     * by the event leaves the cached lists untouched, then posts CategoryFilterEvent. An unknown
     * category id yields an empty result.
     */
    public synchronized void filterProducts(int categoryId)
    {
        List<Product> filteredProducts = new ArrayList<Product>(0);
        Iterator<Product> itr;
        if (categoryId != NO_FILTER_ID)
        {
            itr = getProducts(categoryId).iterator();
        }
        else
        {
            itr = products.values().iterator();
        }

        while (itr.hasNext())
        {
            Product product = itr.next();
            filteredProducts.add(product);
        }
        EventBus.getDefault().post(new CategoryFilterEvent(filteredProducts));
    }

    /**
     * True when match equals any entry; a null list gives false.
     */
    private boolean isMatch(List<String> stringList, String match)
    {
        boolean result = false;
        if (stringList != null)
        {
            for (String string : stringList)
            {
                if (string.equals(match))
                {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public void searchForProduct(String name)   { searchForProduct(name, false); }

    /**
     * Case-insensitive substring match over the sorted product list, so the results keep Product's
     * natural order; for example "map" matches both "Maps Plus" and "Roadmap", and an empty query
     * matches every product. Posts AutoCompleteEvent when isAutoComplete is set, otherwise
     * SearchEvent.
     */
    public void searchForProduct(String productName, boolean isAutoComplete)
    {
        List<Product> sortedProducts = getProducts();
        List<Product> matchingProducts = new ArrayList<Product>(0);

        for (int i = 0; i < sortedProducts.size(); ++i)
        if(sortedProducts.get(i).getName().toLowerCase().contains(productName.toLowerCase()))
            matchingProducts.add(sortedProducts.get(i));

        if(isAutoComplete)
            EventBus.getDefault().post(new AutoCompleteEvent(matchingProducts));
        else
            EventBus.getDefault().post(new SearchEvent(matchingProducts));
    }


////////////////////
// event handlers //
////////////////////

    public void onEvent(CategoryProductListEvent event)
    {
        // A null list is treated as a failed fetch and reported as a NetworkError without a
        // product id, leaving the existing cache unchanged.
        if (event.getProductList() != null)
        {
            // Old data is dropped first so that products no longer in the catalog disappear from
            // every map.
            clearProductData();

            List<ProductDetailResponse> responseProducts = event.getProductList();
            Product product;

            for (int i = 0; i < event.getProductList().size(); i++)
            {
                //Set initial (minimal info at least ID int!)
                product = new Product(responseProducts.get(i));
                // List entries carry only summary data, so each product starts as not fully loaded
                // and loadProduct fetches its details later.
                product.setFullyLoaded(false);

                products.put(product.getId(), product);

                List<Category> pCats = product.getCategories();
                for (Category c : pCats)
                {
                    if (!categories.containsKey(c.getId()))
                    {
                        categories.put(c.getId(), c);
                    }

                    // The first product of a category creates that category's list, and later
                    // products append to it.
                    List<Product> pList = productMap.get(c.getId());
                    if (pList == null)
                    {
                        pList = new ArrayList<Product>(1);
                        productMap.put(c.getId(), pList);
                    }
                    pList.add(product);
                }
            }
            EventBus.getDefault().post(new CatalogLoadedEvent(true));
        }
        else
        {
            EventBus.getDefault().post(new NetworkError());
        }
    }

    public void onEvent(ProductProfileRetrievedEvent event)
    {
        if (event.isSuccessful())
        {
            // Details are merged into the cached object in place, so the category lists and
            // earlier events holding the same Product see the update.
            Product product = products.get(event.applicationId);
            product.setData(event.product);
            product.setFullyLoaded(true);
            EventBus.getDefault().post(new ProductLoadedEvent(product, false));
        }
        else
        {
            // On failure the cached, not fully loaded product is posted with the error flag set,
            // so subscribers can tell which product failed.
            EventBus.getDefault().post(new ProductLoadedEvent(products.get(event.applicationId), true));
        }
    }
}
