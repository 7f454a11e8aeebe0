// Stand-in for the IAB Open Measurement SDK's script (omsdk-v1_5_2.js, the partner build; no registry serves it):
// the RTB SDK injects it into its ad pages. It measures and sends nothing.
