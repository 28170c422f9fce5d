[#-- Result view of the desktop compiler: memory size and timing/power per PVT corner (main/variables.dtd) --]
<!DOCTYPE memory SYSTEM ".variables.dtd">
<memory name="${MEMORY_NAME}" width="${(BITS * MUX * 1.5)?c}" height="${(WORDS / MUX * 0.8 + 20)?c}">
[#list {"ss_0.90V_125C": 1.4, "tt_1.00V_25C": 1.0, "ff_1.10V_m40C": 0.75} as corner, factor]
  <pvt name="${corner}">
    <var name="access time (ns)" value="${((0.4 + WORDS / 2048) * factor)?string('0.###')}"/>
    <var name="read power (uW/MHz)" value="${(WORDS * BITS / 4096 / factor)?string('0.###')}"/>
  </pvt>
[/#list]
</memory>
