// Placeholder for the Open Measurement SDK service script that OMIDAdapter loads as R.raw.omsdk_v1.
// It holds no measurement code; a real build puts the partner's script here.
