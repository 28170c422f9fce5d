[#-- Word and bit ranges of the demo compiler per column mux, read by the desktop compiler --]
[#assign CONFIG_RANGE = {
  "4": {"MIN_WORD": 64, "MAX_WORD": 1024, "WORD_STEP": 64, "MIN_BIT": 4, "MAX_BIT": 64, "BIT_STEP": 4},
  "8": {"MIN_WORD": 128, "MAX_WORD": 4096, "WORD_STEP": 128, "MIN_BIT": 2, "MAX_BIT": 32, "BIT_STEP": 2}
}/]
