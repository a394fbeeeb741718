#!/usr/bin/env bash
# Stand-in for the kiosk's card reader: the PC/SC daemon with the virtual reader driver
# vsmartcard-vpcd, whose readers "Virtual PCD 00 00" and "Virtual PCD 00 01" wait for a virtual card
# (stubs/thai_id_card.py) on TCP ports 35963 and 35964. Installs both when missing (as root) and
# starts pcscd when it is not running.
set -e
if [ ! -x /usr/sbin/pcscd ] || [ ! -e /etc/reader.conf.d/vpcd ]; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q pcscd vsmartcard-vpcd
fi
if ! pgrep -x -r R,S,D pcscd > /dev/null; then
    /usr/sbin/pcscd
    sleep 1
fi
