#!/usr/bin/env bash
# Unpacks each AAR that Maven copied (main and test scope) and puts its classes on the class path.
set -euo pipefail
aars=$1 classes=$2 testclasses=$3
for scope in main test; do
  out=$classes; [ "$scope" = test ] && out=$testclasses
  for aar in "$aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$aars/x/$(basename "$aar" .aar)"
    if [ ! -e "$dir/.done-$scope" ]; then
      mkdir -p "$dir"
      unzip -qo "$aar" -d "$dir"
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -e "$jar" ] && unzip -qo "$jar" -d "$out"
      done
      touch "$dir/.done-$scope"
    fi
  done
done
