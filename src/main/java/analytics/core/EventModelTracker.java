/*
 * Routes a generic event model to the SolarEngine track method for its concrete type, casting it
 * so the engine receives the specific model.
 */
package analytics.core;

import model.AdClickEventModel;
import model.AdImpressionEventModel;
import model.AttrEventModel;
import model.CustomEventModel;
import model.EventModel;
import model.LoginEventModel;
import model.OrderEventModel;
import model.PurchaseEventModel;
import model.RegisterEventModel;

/**
 * 按事件模型的类型转到对应的 SolarEngine.track… 方法
 */
public final class EventModelTracker {

    public void track(EventModel model) {
        // Fetched once so every branch calls the same engine instance.
        SolarEngine engine = SolarEngine.getInstance();
        // Branches are tested in order and only the first match is tracked; a null or unrecognised
        // model matches none and is ignored without logging.
        if (model instanceof CustomEventModel) {
            engine.trackCustomEvent((CustomEventModel) model);
        } else if (model instanceof RegisterEventModel) {
            engine.trackAppRegister((RegisterEventModel) model);
        } else if (model instanceof LoginEventModel) {
            engine.trackAppLogin((LoginEventModel) model);
        } else if (model instanceof OrderEventModel) {
            engine.trackOrder((OrderEventModel) model);
        } else if (model instanceof PurchaseEventModel) {
            engine.trackPurchase((PurchaseEventModel) model);
        } else if (model instanceof AdImpressionEventModel) {
            engine.trackAdImpression((AdImpressionEventModel) model);
        } else if (model instanceof AdClickEventModel) {
            engine.trackAdClick((AdClickEventModel) model);
        } else if (model instanceof AttrEventModel) {
            engine.trackAppAttr((AttrEventModel) model);
        }
    }
}
