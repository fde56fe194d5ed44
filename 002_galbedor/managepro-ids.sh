#!/bin/sh
# PowerHelp runs classes of ManagePro's jar, whose R ids were inlined when 001_com was compiled.
# This pins every ManagePro resource to its 001_com id in PowerHelp's resource table (ids are declared too,
# since a PowerHelp layout that replaces a ManagePro one may lack some of them).
# Usage: managepro-ids.sh <001_com resources.ap_> <output res folder>
mkdir -p "$2/values"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  aapt dump resources "$1" | sed -n \
    -e 's/.*spec resource \(0x[0-9a-f]*\) [^:]*:id\/\([^:]*\):.*/    <item type="id" name="\2"\/><public type="id" name="\2" id="\1"\/>/p' \
    -e 's/.*spec resource \(0x[0-9a-f]*\) [^:]*:\([a-z]*\)\/\([^:]*\):.*/    <public type="\2" name="\3" id="\1"\/>/p'
  echo '</resources>'
} > "$2/values/public_managepro.xml"
