/*
 * Fetches the product list from the API and parses it. Nothing is cached: fromDb returns null and
 * updateDb does nothing.
 */
package no.rensavo.lib.api.v2;

import java.util.ArrayList;

import no.rensavo.lib.model.Product;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls the APIv2 products endpoint
 */
public class RequestV2Products extends DataFlowV2Request<ArrayList<Product>> {

	public static final String TYPE = "RequestV2Products";

	public RequestV2Products() {
		super(TYPE);
	}

	@Override
	protected SelfParcel<ArrayList<Product>> getSelfParcel() {
		return source -> source.createTypedArrayList(Product.CREATOR);
	}

	@Override ArrayList<Product> fromDb() {
		return null;
	}

	@Override void fromWeb() {
		restAPI.api().getProducts().enqueue(this);
	}

	@Override void updateDb() {
	}

	@Override ArrayList<Product> parseData(JSONObject responseJson) {
		ArrayList<Product> products = new ArrayList<>();
		try {
			// A reply without "products" gives an empty list, not null. If an element fails to
			// parse, the exception is logged and the products added before it are returned.
			if (responseJson.has("products")) {

				JSONArray jsonProducts = responseJson.getJSONArray("products");

				for (int i = 0; i < jsonProducts.length(); i++) {
					JSONObject productJson = jsonProducts.getJSONObject(i);
					Product product = new Product();
					product.fromJsonV2(productJson);
					products.add(product);
				}
			}
		}
		catch (JSONException ex) {
			Logger.e(".v2api         ", ex);
		}
		return products;
	}
}
