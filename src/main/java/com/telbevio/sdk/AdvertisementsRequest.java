package com.telbevio.sdk;

import org.json.JSONException;

/**
 * The banners of the home screen's gallery, sized for it; the result is a {@link DataList} of
 * {@link Offer} (each banner stands for the offer it opens).
 */
public class AdvertisementsRequest extends PageRequest {

    public AdvertisementsRequest(int count, ImageSize imageSize) {
        // The second argument is 0, so the banners start from the beginning.
        super(count, 0);
        setImageSize(imageSize);
    }

    @Override
    public String getPath() {
        return "banners";
    }

    @Override
    protected Object parse(Object data) throws JSONException {
        // Every item is parsed as an Offer.
        return Json.list(data, Json.OFFER);
    }
}
