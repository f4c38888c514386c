package unnamed;

public final
class ActionHandler extends ActionBase {

    public final BaseDeserializer dispatcher;
    public final int mode;

    public final String actionName;

    public ActionHandler(ActionBase action, Object subject, BaseDeserializer dispatcher,
        String actionName, int mode) {
        super(action, subject);
        this.mode = mode;
        this.dispatcher = dispatcher;
        this.actionName = actionName;
    }


    @Override
    public void handleValue(Object value) {
        // Mode 1 routes values to the dispatcher as a property. Mode 0 and unknown modes pass them
        // up.
        switch (mode) {
        case 0:
        default:
            super.handleValue(value);
            return;
        case 1:
            dispatcher.setProperty(value, this.actionName, this.subject);
            return;
        }
    }

    @Override
    public final
    void handleEvent(DeserializationContext action, Object map) {
        // Events are acted on only in mode 0, where they set the property; other modes ignore
        // them.
        switch (mode) {
        case 0:
            dispatcher.setProperty(map, this.actionName, this.subject);
            return;
        default:
            return;
        }
    }

    private void notifyEvent(final DeserializationContext action, final Object map) {
    }
}
