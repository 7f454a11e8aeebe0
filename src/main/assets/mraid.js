// The MRAID object of the RTB SDK's ad pages: the SDK (MraidBridge) calls onReady, onStateChange,
// onViewableChange, onError and open; the ad listens with addEventListener.
window.mraid = window.mraid || (function () {
    var listeners = {};
    var state = "loading";
    var viewable = false;
    function fire(name, arg) { (listeners[name] || []).forEach(function (f) { f(arg); }); }
    return {
        getVersion: function () { return "3.0"; },
        getState: function () { return state; },
        isViewable: function () { return viewable; },
        addEventListener: function (name, fn) { (listeners[name] = listeners[name] || []).push(fn); },
        removeEventListener: function (name, fn) {
            listeners[name] = (listeners[name] || []).filter(function (f) { return f !== fn; });
        },
        open: function (url) { window.location.href = url; },
        onReady: function () { fire("ready"); },
        onError: function () { fire("error"); },
        onStateChange: function (newState) { state = String(newState).toLowerCase(); fire("stateChange", state); },
        onViewableChange: function (isViewable) { viewable = isViewable; fire("viewableChange", isViewable); }
    };
})();
