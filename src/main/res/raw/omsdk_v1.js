// Placeholder for the IAB Open Measurement SDK service script (omsdk-v1.js), which is not had
// here. The OM adapters load this resource as the service script content of their ad sessions;
// with this placeholder no measurement script runs.
